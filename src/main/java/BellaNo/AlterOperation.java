/*
 * Enumerates eight alter operations on columns, tables, foreign keys and constraints.
 */
package BellaNo;

public enum AlterOperation {
    ADD_COLUMN,
    ALTER_COLUMN,
    DROP_COLUMN,
    RENAME_COLUMN,
    RENAME_TABLE,
    ADD_FOREIGN_KEY,
    DROP_CONSTRAINT,
    ADD_CONSTRAINT
}

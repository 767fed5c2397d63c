/*
 * The actions a MERGE branch performs: update, delete or insert.
 */
package BellaNo;

public enum OperationType {
    MERGE_UPDATE, MERGE_DELETE, MERGE_INSERT
}

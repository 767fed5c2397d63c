/*
 * Constraint kinds a Constraint can carry; foreign key is the only value.
 */
package BellaNo;

public enum ConstraintType {
    FOREIGN_KEY
}

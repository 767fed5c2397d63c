/*
 * Kind of an expression; SCALAR is the only one and the default.
 */
package BellaNo;

public enum ExpressionType {
    SCALAR;

    public static ExpressionType defaultType() {
        return SCALAR;
    }
}

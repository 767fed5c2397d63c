/*
 * Enumerates the arithmetic, concatenation and bitwise-AND operators as plain constants.
 */
package BellaNo;

public enum ArithmeticOperator {

    CONCAT,

    PLUS,

    MINUS,

    MULTIPLY,

    DIVIDE,

    MODULUS,

    BitwiseAND,
}

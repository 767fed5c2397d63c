/*
 * Kinds of join, plus NONE, as plain constants with no data.
 */
package BellaNo;

public enum JoinType {
   LEFT,
   RIGHT,
   FULL,
   INNER,
   CROSS,
   NATURAL,
   COMMA,
   LEFT_SEMI,
   LEFT_ANTI,
   NONE;
}

/*
 * Lists the ways conditions can be joined, And or Or, plus an Unknown value.
 */
package BellaNo;

public enum CombineOperator {
   Unknown,
   And,
   Or
}

/*
 * Kinds of bound for a window frame: unbounded on either side, the current row, or an offset
 * preceding or following it.
 */
package BellaNo;

public enum WindowFrameBound {
    UNBOUNDED_PRECEDING,
    UNBOUNDED_FOLLOWING,
    CURRENT_ROW,
    PRECEDING,
    FOLLOWING,
}

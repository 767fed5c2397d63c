package BellaNo;

/** Window clause of a query. */
public class WindowSpec {
}

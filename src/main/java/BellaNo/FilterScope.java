package BellaNo;

/** How much of a query's filtering a source can do: none, part or all of it. */
public enum FilterScope {
    None, Partial, Full
}

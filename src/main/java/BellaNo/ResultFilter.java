package BellaNo;

/** The outcome of a pushdown decision. */
public abstract class ResultFilter {
}

package BellaNo;

/**
 * A named date-range macro (such as LAST_WEEK): its start and end as DATETIME values.
 */
abstract class BaseDateRange {
    protected QueryContext context;
    /** N of macros such as LAST_N_QUARTERS. */
    protected int count;

    protected BaseDateRange(QueryContext context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract TypedValue getStartValue();

    public abstract TypedValue getEndValue();
}

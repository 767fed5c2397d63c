package BellaNo;

/** A data-source adapter as the SQL layer sees it. */
public class Context {
    /** Type-mapping mode of the source; it selects default precisions. */
    protected int mode;

    public int getMode() {
        return mode;
    }
}

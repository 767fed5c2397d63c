package BellaNo;

/** Base of the builders that read a table's row versions between two SCNs. */
abstract class SelectBase extends BaseQueryBuilder {

    /** A table and the SCN window to read: after startScn, up to endScn. */
    static class SelectRange {
        final String table;
        final long startScn;
        final long endScn;

        SelectRange(String table, long startScn, long endScn) {
            this.table = table;
            this.startScn = startScn;
            this.endScn = endScn;
        }
    }

    protected SelectBase(Context context) {
        super(context);
    }

    protected abstract String buildQuery(SelectRange range, ColumnDescriptor[] columns);
}

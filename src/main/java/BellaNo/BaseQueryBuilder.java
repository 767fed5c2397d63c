package BellaNo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the builders that write Oracle change-capture SQL and run it on a source. A subclass
 * writes its SQL in one of the two build methods; executeQuery runs the prepared command.
 */
abstract class BaseQueryBuilder {
    /** The LogMiner column the changes are ordered and filtered by; the mapper reads it as the row version. */
    static final String VERSION_COLUMN = "SCN";
    protected static final String scnColumn = VERSION_COLUMN;

    /** The source the queries run on. */
    protected final Context context;

    protected BaseQueryBuilder(Context context) {
        this.context = context;
    }

    /** Runs the prepared command on the source, handing it the options. */
    public DbResultSet executeQuery(DbCursor statement, ExecuteOptions options) throws Exception {
        return new QueryBuilderResultSet(context.executeCursor(statement, options, 0));
    }

    /** The latest change per key; only builders of that query override it. */
    public String buildQuery(String schemaName, String tableName, ArrayList<String> columns, PrimaryKeyInfo[] keyColumns,
            ColumnDescriptor[] columnInfos, boolean useQuotes) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not build a latest-change query.");
    }

    /** The change stream; only builders of that query override it. */
    public String buildSelectSql(String databaseName, String tableName, ArrayList<String> includeColumns,
            Expression[] predicates, ColumnDescriptor[] columnMetas, boolean useQuotes) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not build a change-stream query.");
    }

    /** The column of that name, letter case ignored; null when there is none. */
    protected static ColumnDescriptor findColumn(ColumnDescriptor[] columns, String name) {
        if (columns != null)
            for (ColumnDescriptor c : columns)
                if (c != null && Strings.textEquals(c.getName(), name)) return c;
        return null;
    }

    /**
     * The date-time kind of an Oracle type name: 1 DATE, 2 TIMESTAMP, 3 TIMESTAMP WITH TIME ZONE,
     * 4 TIMESTAMP WITH LOCAL TIME ZONE; 0 for any other name or none. A fractional precision such as
     * TIMESTAMP(6) is ignored.
     */
    protected static int toTypeCode(String typeName) {
        if (typeName == null) return 0;
        switch (typeName.replaceAll("\\(\\s*\\d+\\s*\\)", "").trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT)) {
        case "DATE":
            return 1;
        case "TIMESTAMP":
            return 2;
        case "TIMESTAMP WITH TIME ZONE":
            return 3;
        case "TIMESTAMP WITH LOCAL TIME ZONE":
            return 4;
        default:
            return 0;
        }
    }
}

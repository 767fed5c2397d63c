package BellaNo;

/**
 * Rewrites a statement in place before a data context renders it. Outside the legacy data model
 * the context lists everything under one fixed catalog name, CData, which is no catalog of the
 * server: a table named in it is taken in the session's current catalog instead.
 */
public class QueryRewriter {
    private final boolean legacyDataModel;
    private ServerFlavor flavor;

    public QueryRewriter(DataContextBase context, boolean legacyDataModel) {
        this.legacyDataModel = legacyDataModel;
    }

    public void setServerFlavor(ServerFlavor flavor) {
        this.flavor = flavor;
    }

    public void rewrite(SqlStatement statement) {
        BaseStatement parsed = statement.getParsed();
        TableName table = parsed == null ? null : parsed.getTableName();
        if (!legacyDataModel && table != null && "CData".equalsIgnoreCase(table.getCatalog())) {
            table.catalog = null;
        }
    }
}

package BellaNo;

/**
 * Rewrites a statement in place before a data context renders it. Outside the legacy data model
 * the context lists everything under one fixed catalog name (its only getCatalogs() entry), which
 * is no catalog of the server: a table named in it is taken in the session's current catalog instead.
 */
public class QueryRewriter {
    private final DatabricksDataContext context;
    private final boolean legacyDataModel;
    private ServerFlavor flavor;

    public QueryRewriter(DatabricksDataContext context, boolean legacyDataModel) {
        this.context = context;
        this.legacyDataModel = legacyDataModel;
    }

    public void setServerFlavor(ServerFlavor flavor) {
        this.flavor = flavor;
    }

    public void rewrite(SqlStatement statement) throws Exception {
        BaseStatement parsed = statement.getParsed();
        TableName table = parsed == null ? null : parsed.getTableName();
        if (!legacyDataModel && table != null && table.getCatalog() != null
                && context.getCatalogs()[0].getName().equalsIgnoreCase(table.getCatalog())) {
            table.catalog = null;
        }
    }
}

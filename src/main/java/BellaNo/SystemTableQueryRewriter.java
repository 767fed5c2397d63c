package BellaNo;

abstract class SystemTableQueryRewriter implements QueryTextRewriter {
    /**
     * Each entry is matched as a whole query text, such as "SELECT * FROM ASYS_TABLES".
     */
    private static final String[] SYSTEM_TABLE_QUERIES = {
            "SELECT * FROM " + "ASYS_TABLES",
            "SELECT * FROM " + "ASYS_VIEWS",
            "SELECT * FROM " + "ASYS_TABLECOLUMNS",
            "SELECT * FROM " + "ASYS_VIEWCOLUMNS",
            "SELECT * FROM " + "ASYS_PROCEDURES",
            "SELECT * FROM " + "ASYS_FUNCTIONS",
            "SELECT * FROM " + "ASYS_PROCEDUREPARAMETERS",
            "SELECT * FROM " + "ASYS_FUNCTIONPARAMETERS",
            "SELECT * FROM " + "ASYS_CONSTRAINTS",
            "SELECT * FROM " + "ASYS_CHECKCONSTRAINTS",
            "SELECT * FROM " + "ASYS_CONSTRAINTCOLUMNS",
            "SELECT * FROM " + "ASYS_FOREIGNKEYCONSTRAINTS",
            "SELECT * FROM " + "ASYS_FOREIGNKEYS",
            "SELECT * FROM " + "ASYS_VIEWCONSTRAINTS",
            "SELECT * FROM " + "ASYS_VIEWCONSTRAINTCOLUMNS",
            "SELECT * FROM " + "ASYS_VIEWFOREIGNKEYS"
    };

    protected Connection connection;

    public SystemTableQueryRewriter(Connection connection) {
        this.connection = connection;
    }

    /**
     * Replaces any occurences of the system table query templates specified in
     * {@link #SYSTEM_TABLE_QUERIES} with the replacements provided
     * by {@link #replacement(String)}.
     * @param sql the query to process
     * @return the query with all occurences of the {@link SystemTableQueryRewriter#SYSTEM_TABLE_QUERIES}
     * substituted, or the same string if no substitutions were done
     */
    @Override
    public String rewrite(String sql)
    {
        // Templates are applied in array order to the already rewritten text. If a replacement
        // contains a later template, that text is rewritten again.
        for (int i = 0; i < SYSTEM_TABLE_QUERIES.length; i++)
        {
            if (Strings.contains(sql, SYSTEM_TABLE_QUERIES[i], true))
            {
                String replacement = replacement(SYSTEM_TABLE_QUERIES[i]);
                sql = Strings.replaceIgnoreCase(sql, SYSTEM_TABLE_QUERIES[i], replacement);
            }
        }
        return sql;
    }

    /**
     * Returns a replacement for the given system table query.
     * @param queryTemplate one of {@link SystemTableQueryRewriter#SYSTEM_TABLE_QUERIES}
     * @return the replacement for the given query template
     */
    protected abstract String replacement(String queryTemplate);

    /**
     * Null or empty input gives null. Items are quoted as they are, so {"a", "b"} gives "'a', 'b'"
     * and a null item gives 'null'.
     */
    protected static String quoteList(String[] list) {
        if (list == null || list.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            if (sb.length() > 0) sb.append(", ");
            sb.append("'").append(list[i]).append("'");
        }
        return sb.toString();
    }
}

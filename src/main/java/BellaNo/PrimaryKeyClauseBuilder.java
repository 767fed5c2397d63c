package BellaNo;

class PrimaryKeyClauseBuilder extends BaseWriter
{
    private SqlContext context;
    private TableName tableName;

    public PrimaryKeyClauseBuilder(SqlContext context)
    {
        if (context == null)
        {
            this.context = new SqlContext();
        }
        else
        {
            this.context = context;
        }
    }

    public void setTableName(TableName tableName)
    {
        this.tableName = tableName;
    }

    /**
     * Builds "CONSTRAINT pk_<8 chars>_<8 chars> PRIMARY KEY(a, b)" from the columns whose primary-key flag
     * is set, in list order. Returns null when no column has the flag.
     */
    @Override
    public String buildClause(ColumnList<ColumnDefinition> columns) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        String constraintName;
        for (ColumnDefinition def : columns)
        {
            if (def.primaryKey)
            {
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append(context.quoteName(def.name));
            }
        }
        if (sb.length() > 0)
        {
            StringBuilder clause = new StringBuilder();
            clause.append("CONSTRAINT ");
            // With no table name the prefix is empty, so the first eight characters come only from
            // "_" plus the column list.
            String prefix = (tableName != null ? tableName.getName() : "");
            String suffix = sb.toString();
            String concatenated = prefix + "_" + suffix;
            String s = Strings.digest(concatenated);
            String newName = s.substring(0, 8);
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append("pk_");
            nameBuilder.append(newName);
            // The second eight characters come from Strings.newGuid(), which gets no input from the
            // table or the columns.
            constraintName = nameBuilder.append("_").append(Strings.newGuid().substring(0, 8)).toString();
            clause.append(constraintName);
            clause.append(" PRIMARY KEY(");
            String primaryKey = sb.toString();
            clause.append(primaryKey).append(")");
            return clause.toString();
        }
        return null;
    }
}

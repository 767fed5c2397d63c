package BellaNo;

/**
 * Renders statements as SQL text for a data source, through the source's own toSql; built for a
 * CLI-service session it renders Spark SQL (backtick quoting) and writes batch rows.
 */
public class SqlBuilder {
    private final Context context;

    /** The two flags select renderer variants this builder does not have; the text is the source's. */
    public SqlBuilder(Context context, boolean legacyDataModel, boolean qualifyNames) {
        this.context = context;
    }

    /** A Spark SQL builder for the session. */
    public SqlBuilder(HiveConnectionHandle session, SqlOptions options) {
        this.context = null;
    }

    private final StringBuilder out = new StringBuilder();
    private SqlContext settings = Settings.defaults();
    private boolean legacyDataModel;
    private boolean insertMode;
    private boolean csvOutput;

    public String render(BaseStatement statement) throws Exception {
        return context != null ? context.toSql(statement) : sparkSql().render(statement);
    }

    /** A renderer of Spark SQL: every name in backticks, so reserved words such as default stay names. */
    static QueryBuilder sparkSql() {
        return new QueryBuilder("MySQL") {
            @Override
            public String quote(String name) {
                return "`" + name.replace("`", "``") + "`";
            }
        };
    }

    public static final class Settings {
        private Settings() {
        }

        public static SqlContext defaults() {
            return new SqlContext();
        }
    }

    public void setContext(SqlContext settings) {
        this.settings = settings;
    }

    public void setLegacyDataModel(boolean legacyDataModel) {
        this.legacyDataModel = legacyDataModel;
    }

    public void setInsertMode(boolean insertMode) {
        this.insertMode = insertMode;
    }

    public void setCsvOutput(boolean csvOutput) {
        this.csvOutput = csvOutput;
    }

    /** The dialect MERGE statements are built for. */
    public String getDialect() {
        return "Spark";
    }

    /** Adds the statement to the text toSql gives. */
    public void appendStatement(BaseStatement statement) throws Exception {
        out.append(render(statement));
    }

    public void appendInsertHeader(InsertSelectStatement statement) {
        out.append("INSERT INTO ");
    }

    public void appendTable(TableName table) {
        QueryBuilder names = sparkSql();
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{table.getCatalog(), table.getSchema(), table.getName()}) {
            if (!Strings.isNullOrEmpty(part)) {
                sb.append(sb.length() > 0 ? "." : "").append(names.quote(part));
            }
        }
        out.append(sb).append(' ');
    }

    /** The text appended so far; the builder starts empty again. */
    public String toSql() {
        String sql = out.toString();
        out.setLength(0);
        return sql;
    }

    /** One row of literals, comma-separated. */
    public void writeValueRow(Object[] row, StringBuilder sb) {
        for (int i = 0; i < row.length; i++) {
            sb.append(i > 0 ? ", " : "").append(literal(row[i]));
        }
    }

    /** One CSV line: values separated by separator, text in backticks (doubled inside), NULL empty. */
    public void writeCsvRow(Object[] row, StringBuilder sb, String separator) {
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            Object v = row[i] instanceof TypedValue ? ((TypedValue) row[i]).getText() : row[i];
            if (v != null) {
                sb.append('`').append(v.toString().replace("`", "``")).append('`');
            }
        }
    }

    /** The values of column = value items, comma-separated. */
    public void writeColumnValues(ColumnList<PipelineStep> columns, StringBuilder sb) {
        for (int i = 0; i < columns.size(); i++) {
            PipelineStep c = columns.get(i);
            Object value = c instanceof ColumnReference ? ((ColumnReference) c).getValueExpression() : c;
            sb.append(i > 0 ? ", " : "").append(literal(value));
        }
    }

    private static String literal(Object value) {
        if (value instanceof Expression) {
            return sparkSql().renderExpression((Expression) value);
        }
        return SqlUtils.literal(value);
    }
}

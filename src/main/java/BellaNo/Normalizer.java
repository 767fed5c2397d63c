package BellaNo;

/**
 * Brings a parsed statement into the form the data source gets: a table named without catalog
 * or schema is given the connection's (unless the options say otherwise). The statement is
 * copied, never changed in place.
 */
public class Normalizer {
    private Exception error;

    public BaseStatement normalize(OptionSnapshot options, BaseStatement statement, ConnectionSettings connection) {
        error = null;
        if (statement == null) {
            error = new ColumnException("Normalizer", ErrorMessages.format("No statement to normalize."));
            return null;
        }
        BaseStatement out = (BaseStatement) statement.clone();
        TableName t = out.getTableName();
        if (t != null && connection != null && (options == null || options.qualifyNames)) {
            String catalog = Strings.isNullOrEmpty(t.getCatalog()) ? connection.getCatalogName() : t.getCatalog();
            String schema = Strings.isNullOrEmpty(t.getSchema()) ? connection.getSchemaName() : t.getSchema();
            out.setTable(TableName.builderFor(catalog, schema, t.getName()).build());
        }
        return out;
    }

    public Exception getError() {
        return error;
    }
}

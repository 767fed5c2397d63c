package BellaNo;

import java.util.ArrayList;

/**
 * The result of a statement that returns no rows.
 */
public class EmptyResultSet extends AbstractResultSet {
    public EmptyResultSet() throws CastException {
        super(schema(), new ResultPage(0, null, null), null, null);
    }

    private static TableSchema schema() {
        TableSchema schema = new TableSchema();
        schema.columns = new ArrayList<>();
        return schema;
    }

    @Override
    public Object getValueAt(int column, int length) throws Exception {
        throw new ColumnException("[ResultSet]", "There is no current row.");
    }

    @Override
    public int getUpdateCount() {
        return 0;
    }
}

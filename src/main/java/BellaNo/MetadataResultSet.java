package BellaNo;

import java.nio.ByteBuffer;
import java.sql.Types;
import java.util.List;
import java.util.TimeZone;

/**
 * Rows of a server result, read from pages in either layout: column by column (PageField lists
 * with NULL bitmaps) or row by row. Values come as the server sends them; text of dates,
 * timestamps and decimals is parsed to the column's type.
 */
public class MetadataResultSet extends AbstractResultSet {
    /** A paged result: page (may be null) holds the first rows, the operation the rest. */
    public MetadataResultSet(SqlStatement statement, TableSchema schema, ResultPage page, TOperationHandle operation,
            HiveConnectionHandle session, int fetchSize, int maxRows, NameMapper names, DriverQueryContext settings)
            throws CastException {
        super(statement, schema, page, operation, session, fetchSize, maxRows, names, settings);
    }

    /** A result whose rows are all in page. */
    public MetadataResultSet(SqlStatement statement, TableSchema schema, ResultPage page, NameMapper names,
            DriverQueryContext settings) throws CastException {
        super(statement, schema, page, names, settings);
    }

    /** The zone id of the ServerTimeZone setting; the JVM's zone when the setting is empty or unknown. */
    public static String resolveTimeZone(String name) {
        if (Strings.isNullOrEmpty(name)) {
            return TimeZone.getDefault().getID();
        }
        try {
            return java.time.ZoneId.of(name.trim()).getId();
        } catch (java.time.DateTimeException e) {
            return TimeZone.getDefault().getID();
        }
    }

    @Override
    public Object getValueAt(int column, int length) throws Exception {
        if (currentPage == null || rowIndex < 0 || rowIndex >= rowCount) {
            throw new ColumnException("[ResultSet]", "There is no current row.");
        }
        Object raw;
        if (currentPage.getColumnsSize() > 0) {
            PageField.Values values = currentPage.getColumns().get(column).getValues();
            if (isBitSet(rowIndex, values.getNulls())) {
                return null;
            }
            raw = values.getValues().get(rowIndex);
        } else {
            List<ResultPage.Cell> cells = currentPage.getRows().get(rowIndex).getValues();
            raw = cells.get(column).getValue();
        }
        if (raw instanceof ByteBuffer) {
            ByteBuffer b = ((ByteBuffer) raw).duplicate();
            byte[] bytes = new byte[b.remaining()];
            b.get(bytes);
            return bytes;
        }
        if (raw instanceof Byte || raw instanceof Short) {
            return ((Number) raw).intValue();
        }
        int type = columns[column].getDataType();
        if (raw instanceof String && type != Types.VARCHAR && type != Types.CHAR) {
            return convertValue(raw, type, resolveLength(length, column));
        }
        return raw;
    }
}

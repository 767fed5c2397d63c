package BellaNo;

import java.sql.Timestamp;
import java.time.ZoneId;

/**
 * A server result whose timestamps are in the server's time zone (ServerTimeZone); they are
 * given back as instants in the JVM's zone.
 */
public class TimeZoneResultSet extends MetadataResultSet {
    private ZoneId serverZone = ZoneId.systemDefault();

    public TimeZoneResultSet(SqlStatement statement, TableSchema schema, ResultPage page, TOperationHandle operation,
            HiveConnectionHandle session, int fetchSize, int maxRows, NameMapper names, DriverQueryContext settings,
            boolean arrowNative) throws CastException {
        super(statement, schema, page, operation, session, fetchSize, maxRows, names, settings);
    }

    public TimeZoneResultSet(SqlStatement statement, TableSchema schema, ResultPage page, NameMapper names,
            DriverQueryContext settings, boolean arrowNative) throws CastException {
        super(statement, schema, page, names, settings);
    }

    public void setServerTimeZone(String zone) {
        serverZone = ZoneId.of(zone);
    }

    @Override
    public Object getValueAt(int column, int length) throws Exception {
        Object value = super.getValueAt(column, length);
        if (value instanceof Timestamp) {
            return Timestamp.from(((Timestamp) value).toLocalDateTime().atZone(serverZone).toInstant());
        }
        return value;
    }
}

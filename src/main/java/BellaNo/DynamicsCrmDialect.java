/*
 * Dialect chosen for URLs that begin with "DynamicsCRM" or with the DynamicsCRM driver class name.
 * On connect it runs the base steps, then puts in place a new connection flagged as caching type
 * info and case sensitive. Its type list is a fixed set of SQL types, including a
 * TimeZoneIndependent entry that the matching key refers to. UUID is added only when the driver's
 * own type metadata lists it.
 */
package BellaNo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DynamicsCrmDialect extends BaseDialect {

    public DynamicsCrmDialect(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    @Override
    public String getDriverName() {
        return "DynamicsCRM";
    }

    @Override
    protected void onConnect(boolean readingMetadata) throws Exception {
        // The base steps run first; configureConnection then assigns a fresh connection from
        // createConnection, so any value the base left in that field is replaced.
        super.onConnect(readingMetadata);
        configureConnection();
    }

    public static boolean acceptsUrl(String url) {
        // An empty URL fails before any prefix test; otherwise either prefix is enough, so
        // "DynamicsCRM:..." is accepted.
        return !Strings.isEmpty(url) && (Strings.startsWith(url, "DynamicsCRM") || Strings.startsWith(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
    }

    private void configureConnection() {
        // This replaces the connection field, so the two flags below are set on the new object,
        // not on any earlier one.
        connection = createConnection();
        connection.typeInfoCached = true;
        connection.caseSensitive = true;
    }

    @Override
    protected boolean isTimeZoneIndependentKey(String key) {
        // Case is ignored, so "timezoneindependent" matches too; the name is the typeName of the
        // local-datetime entry in getSourceTypeInfo.
        return Strings.equalsIgnoreCase(key, "TimeZoneIndependent");
    }

    @Override
    protected Vector getSourceTypeInfo() throws SQLException {
        // The list is rebuilt on each call: fifteen fixed entries in this order, then UUID
        // appended last if probing finds it.
        Vector<SqlTypeInfo> types = new Vector<SqlTypeInfo>();
        SqlTypeInfo t;

        t = new SqlTypeInfo();
        t.typeName = "VARCHAR";
        t.dataType = java.sql.Types.VARCHAR;
        t.maxSize = Integer.MAX_VALUE;
        // {0} is the one slot, matching the single createParams name, length; the size is
        // optional, and a maxSize of Integer.MAX_VALUE sets no practical limit.
        t.createFormat = "VARCHAR({0})";
        t.createParams = "length";
        t.genericTypeName = "VARCHAR";
        t.fixedSize = false;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "CHAR";
        t.dataType = java.sql.Types.CHAR;
        t.maxSize = Integer.MAX_VALUE;
        t.createFormat = "CHAR({0})";
        t.createParams = "length";
        t.genericTypeName = "CHAR";
        t.fixedSize = false;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BIT";
        // JDBC BOOLEAN is reported under the name BIT, with a size of 1.
        t.dataType = java.sql.Types.BOOLEAN;
        t.maxSize = 1;
        t.createFormat = "BIT";
        t.createParams = null;
        t.genericTypeName = "BIT";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BINARY";
        t.dataType = java.sql.Types.BINARY;
        t.maxSize = Integer.MAX_VALUE;
        t.createFormat = "BINARY({0})";
        t.createParams = "length";
        t.genericTypeName = "BINARY";
        t.fixedSize = false;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "VARBINARY";
        t.dataType = java.sql.Types.VARBINARY;
        t.maxSize = Integer.MAX_VALUE;
        t.createFormat = "VARBINARY({0})";
        t.createParams = "length";
        t.genericTypeName = "VARBINARY";
        t.fixedSize = false;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BIGINT";
        t.dataType = java.sql.Types.BIGINT;
        // For the integer types maxSize is the digit count of the largest value: 19 for BIGINT, 10
        // for INTEGER and 5 for SMALLINT (32767).
        t.maxSize = 19;
        t.createFormat = "BIGINT";
        t.createParams = null;
        t.genericTypeName = "BIGINT";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "INTEGER";
        t.dataType = java.sql.Types.INTEGER;
        t.maxSize = 10;
        t.createFormat = "INTEGER";
        t.createParams = null;
        t.genericTypeName = "INTEGER";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "SMALLINT";
        t.dataType = java.sql.Types.SMALLINT;
        t.maxSize = 5;
        t.createFormat = "SMALLINT";
        t.createParams = null;
        t.genericTypeName = "SMALLINT";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "FLOAT";
        t.dataType = java.sql.Types.FLOAT;
        // 24 here and 53 for DOUBLE are the binary mantissa precisions of IEEE single and double.
        t.maxSize = 24;
        t.createFormat = "FLOAT";
        t.createParams = null;
        t.genericTypeName = "FLOAT";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DOUBLE";
        t.dataType = java.sql.Types.DOUBLE;
        t.maxSize = 53;
        t.createFormat = "DOUBLE";
        t.createParams = null;
        t.genericTypeName = "DOUBLE";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DECIMAL";
        t.dataType = java.sql.Types.DECIMAL;
        t.maxSize = 38;
        // There are two slots, precision then scale; this is the only fixed entry whose size is
        // not optional and the only one with a default precision and scale, 38 and 0.
        t.createFormat = "DECIMAL({0},{1})";
        t.createParams = "precision, scale";
        t.genericTypeName = "DECIMAL";
        t.fixedSize = true;
        t.sizeOptional = false;
        t.defaultPrecision = "38";
        t.defaultScale = "0";
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DATE";
        t.dataType = java.sql.Types.DATE;
        t.maxSize = 3;
        t.createFormat = "DATE";
        t.createParams = null;
        t.genericTypeName = "DATE";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "TIME";
        t.dataType = java.sql.Types.TIME;
        t.maxSize = 5;
        t.createFormat = "TIME";
        t.createParams = null;
        t.genericTypeName = "TIME";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "TIMESTAMP";
        t.dataType = java.sql.Types.TIMESTAMP;
        t.maxSize = 8;
        t.createFormat = "TIMESTAMP";
        t.createParams = null;
        t.genericTypeName = "TIMESTAMP";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "TimeZoneIndependent";
        // This entry reports the context's local-datetime type, with TIMESTAMP as the alternate,
        // and creates columns as plain TIMESTAMP, so it differs from the TIMESTAMP entry only in
        // its type codes and names.
        t.dataType = Context.LOCAL_DATETIME_TYPE;
        t.alternateDataType = java.sql.Types.TIMESTAMP;
        t.maxSize = 8;
        t.createFormat = "TIMESTAMP";
        t.createParams = null;
        t.genericTypeName = "LOCALDATETIME";
        t.fixedSize = true;
        t.sizeOptional = true;
        t.defaultPrecision = null;
        t.defaultScale = null;
        types.add(t);

        //types that require probing the metadata
        ResultSet rs;

        try {
            // Any failure to get type metadata is swallowed, and the fixed list is returned
            // without the UUID probe.
            rs = dbConnection.getMetaData().getTypeInfo();
        }
        catch (Exception ex) {
            return types;
        }

        List<String> metaNames = new ArrayList<String>();
        // A null result set leaves metaNames empty, so UUID is not added.
        if(rs != null) {
            try {
                while (rs.next()) {
                    // Names are upper-cased with Locale.ROOT so the match below ignores the
                    // driver's casing and the default locale; for example, "uuid" matches "UUID".
                    metaNames.add(rs.getString("TYPE_NAME").toUpperCase(java.util.Locale.ROOT));
                }
            } finally {
                // The close runs even if reading throws; that exception then propagates out of the
                // method.
                rs.close();
            }
        }

        if (metaNames.contains("UUID")) {
            t = new SqlTypeInfo();
            t.typeName = "UUID";
            t.dataType = Context.UUID_TYPE;
            t.maxSize = 16;
            t.createFormat = "UUID";
            t.createParams = null;
            t.genericTypeName = "UUID";
            // Unlike the other fixed-width types, UUID is marked neither fixed size nor size
            // optional, with a maxSize of 16.
            t.fixedSize = false;
            t.sizeOptional = false;
            t.defaultPrecision = null;
            t.defaultScale = null;
            types.add(t);
        }

        return types;
    }
}

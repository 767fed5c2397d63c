package BellaNo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Dialect for DynamicsCRM URLs. It reports a fixed type list, plus UUID when the driver metadata
 * lists it.
 */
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
        super.onConnect(readingMetadata);
        // Runs after the base connect and replaces the connection with one that caches type info
        // and is case-sensitive.
        configureConnection();
    }

    /**
     * Null or empty URLs are rejected. Otherwise a match on either prefix is enough.
     */
    public static boolean acceptsUrl(String url) {
        return !Strings.isEmpty(url) && (Strings.startsWith(url, "DynamicsCRM") || Strings.startsWith(url, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
    }

    private void configureConnection() {
        connection = createConnection();
        connection.typeInfoCached = true;
        connection.caseSensitive = true;
    }

    @Override
    protected boolean isTimeZoneIndependentKey(String key) {
        // Matches the TimeZoneIndependent type name below, ignoring case.
        return Strings.equalsIgnoreCase(key, "TimeZoneIndependent");
    }

    @Override
    protected Vector getTypeInfo2() throws SQLException {
        Vector<SqlTypeInfo> types = new Vector<SqlTypeInfo>();
        SqlTypeInfo t;

        t = new SqlTypeInfo();
        t.typeName = "VARCHAR";
        t.jdbcType = java.sql.Types.VARCHAR;
        // Variable-length types report Integer.MAX_VALUE, so no length limit is advertised.
        t.precision = Integer.MAX_VALUE;
        t.createParams = "VARCHAR({0})";
        t.createParamNames = "length";
        t.localTypeName = "VARCHAR";
        t.searchable = false;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "CHAR";
        t.jdbcType = java.sql.Types.CHAR;
        t.precision = Integer.MAX_VALUE;
        t.createParams = "CHAR({0})";
        t.createParamNames = "length";
        t.localTypeName = "CHAR";
        t.searchable = false;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BIT";
        t.jdbcType = java.sql.Types.BOOLEAN;
        t.precision = 1;
        t.createParams = "BIT";
        t.createParamNames = null;
        t.localTypeName = "BIT";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BINARY";
        t.jdbcType = java.sql.Types.BINARY;
        t.precision = Integer.MAX_VALUE;
        t.createParams = "BINARY({0})";
        t.createParamNames = "length";
        t.localTypeName = "BINARY";
        t.searchable = false;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "VARBINARY";
        t.jdbcType = java.sql.Types.VARBINARY;
        t.precision = Integer.MAX_VALUE;
        t.createParams = "VARBINARY({0})";
        t.createParamNames = "length";
        t.localTypeName = "VARBINARY";
        t.searchable = false;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "BIGINT";
        t.jdbcType = java.sql.Types.BIGINT;
        t.precision = 19;
        t.createParams = "BIGINT";
        t.createParamNames = null;
        t.localTypeName = "BIGINT";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "INTEGER";
        t.jdbcType = java.sql.Types.INTEGER;
        t.precision = 10;
        t.createParams = "INTEGER";
        t.createParamNames = null;
        t.localTypeName = "INTEGER";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "SMALLINT";
        t.jdbcType = java.sql.Types.SMALLINT;
        t.precision = 5;
        t.createParams = "SMALLINT";
        t.createParamNames = null;
        t.localTypeName = "SMALLINT";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "FLOAT";
        t.jdbcType = java.sql.Types.FLOAT;
        t.precision = 24;
        t.createParams = "FLOAT";
        t.createParamNames = null;
        t.localTypeName = "FLOAT";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DOUBLE";
        t.jdbcType = java.sql.Types.DOUBLE;
        t.precision = 53;
        t.createParams = "DOUBLE";
        t.createParamNames = null;
        t.localTypeName = "DOUBLE";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DECIMAL";
        t.jdbcType = java.sql.Types.DECIMAL;
        t.precision = 38;
        t.createParams = "DECIMAL({0},{1})";
        t.createParamNames = "precision, scale";
        t.localTypeName = "DECIMAL";
        t.searchable = true;
        t.nullable = false;
        t.minScale = "38";
        t.maxScale = "0";
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "DATE";
        t.jdbcType = java.sql.Types.DATE;
        t.precision = 3;
        t.createParams = "DATE";
        t.createParamNames = null;
        t.localTypeName = "DATE";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "TIME";
        t.jdbcType = java.sql.Types.TIME;
        t.precision = 5;
        t.createParams = "TIME";
        t.createParamNames = null;
        t.localTypeName = "TIME";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        t.typeName = "TIMESTAMP";
        t.jdbcType = java.sql.Types.TIMESTAMP;
        t.precision = 8;
        t.createParams = "TIMESTAMP";
        t.createParamNames = null;
        t.localTypeName = "TIMESTAMP";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        t = new SqlTypeInfo();
        // The name must match isTimeZoneIndependentKey. jdbcType is not a java.sql.Types constant,
        // so sqlBaseType carries the TIMESTAMP mapping.
        t.typeName = "TimeZoneIndependent";
        t.jdbcType = 132183;
        t.sqlBaseType = java.sql.Types.TIMESTAMP;
        t.precision = 8;
        t.createParams = "TIMESTAMP";
        t.createParamNames = null;
        t.localTypeName = "LOCALDATETIME";
        t.searchable = true;
        t.nullable = true;
        t.minScale = null;
        t.maxScale = null;
        types.add(t);

        //types that require probing the metadata
        ResultSet rs;

        // If metadata cannot be read, the static list is returned without probed types.
        try {
            rs = dbConnection.getMetaData().getTypeInfo();
        }
        catch (Exception ex) {
            return types;
        }

        List<String> metaNames = new ArrayList<String>();
        if(rs != null) {
            while (rs.next()) {
                // Upper-cased so the UUID check matches however the driver spells the name.
                metaNames.add(rs.getString("TYPE_NAME").toUpperCase());
            }
        }

        // UUID is offered only when the driver reports a type of that name.
        if (metaNames.contains("UUID")) {
            t = new SqlTypeInfo();
            t.typeName = "UUID";
            t.jdbcType = 66647;
            t.precision = 16;
            t.createParams = "UUID";
            t.createParamNames = null;
            t.localTypeName = "UUID";
            t.searchable = false;
            t.nullable = false;
            t.minScale = null;
            t.maxScale = null;
            types.add(t);
        }

        return types;
    }
}

package BellaNo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A data-source adapter as the SQL layer sees it. */
public class Context implements Connection {
    /** Type-mapping mode of the source; it selects default precisions. */
    protected int mode;

    public int getMode() {
        return mode;
    }

    /** The databases a connection can reach, by name in any letter case. */
    protected final Map<String, DatabaseEntry> databases = new TreeMap<String, DatabaseEntry>(String.CASE_INSENSITIVE_ORDER);
    protected Session session;
    protected String defaultDatabase;
    protected Settings settings;

    public Map<String, DatabaseEntry> getDatabases() {
        return databases;
    }

    public Session getSession() {
        return session;
    }

    public boolean hasDefaultDatabase() {
        return defaultDatabase != null;
    }

    public String getDefaultDatabase() {
        return defaultDatabase;
    }

    public String getConnectionId() {
        return session.getConnectionId();
    }

    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /** utf8mb4_general_ci. */
    public int getCharsetId() {
        return 45;
    }

    public Settings getSettings() {
        return settings;
    }

    /** Prepares a command at the data source behind this context; BaseDialect runs it over JDBC. */
    public DbCursor createCursor(SqlCommand command) throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source to run commands on.");
    }

    /** Runs a prepared command and opens its result. */
    public DbResultSet executeCursor(DbCursor cursor, ExecuteOptions options, int iteration) throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source to run commands on.");
    }

    /** The name in double quotes, inner quotes doubled. */
    public String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** catalog.schema.name, each given part quoted. */
    public String quoteTableName(TableName table) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() }) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('.');
            sb.append(quoteIdentifier(part));
        }
        return sb.toString();
    }

    /** The statement as SQL text. */
    public String toSql(BaseStatement statement) throws Exception {
        return QueryBuilder.create().render(statement);
    }

    /** Type code of a UUID column, beside the java.sql.Types codes. */
    public static final int UUID_TYPE = 66647;
    /** Type code of a date-time without time zone, beside the java.sql.Types codes. */
    public static final int LOCAL_DATETIME_TYPE = 132183;

    /** The generic name of a type code: the java.sql.Types name, UUID or LOCALDATETIME. */
    public static String typeNameOf(int typeCode) {
        if (typeCode == UUID_TYPE) return "UUID";
        if (typeCode == LOCAL_DATETIME_TYPE) return "LOCALDATETIME";
        try {
            return java.sql.JDBCType.valueOf(typeCode).getName();
        } catch (IllegalArgumentException e) {
            return "VARCHAR"; // codes JDBC does not know are kept as text
        }
    }

    // What a data source offers; a context without one refuses. BaseDialect gives them over JDBC.

    public ConnectionOptions getOptions() {
        throw new UnsupportedOperationException("This context has no data source.");
    }

    public void commit() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    public void rollback() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    public boolean isAutoCommit() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    public ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    /** The data source's type for a generic type name (see typeNameOf) and size; null when it has none. */
    public SqlTypeInfo findType(String typeName, int length, int precision, int scale, boolean unsigned) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("This context has no data source.");
    }

    public java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    /**
     * The DDL of a type list entry for a column, with its size text and scale text (null when
     * the DDL has none): {ddl, size, scale}. DECIMAL takes the precision and scale, or the entry's
     * defaults for those not given.
     */
    public static String[] describeType(SqlTypeInfo t, int length, int precision, int scale) {
        String size = null;
        String scaleText = null;
        if (isDecimal(t)) {
            size = precision > 0 ? String.valueOf(precision) : t.defaultPrecision;
            scaleText = scale >= 0 && precision > 0 ? String.valueOf(scale) : t.defaultScale;
        } else if (t.createParams != null && length > 0) {
            size = String.valueOf(length);
        }
        String ddl = t.createFormat;
        if (ddl.contains("{0}")) {
            ddl = ddl.replace("{0}", size == null ? "" : size).replace("{1}", scaleText == null ? "0" : scaleText);
        } else if (size != null) {
            ddl = ddl + "(" + size + (scaleText != null ? "," + scaleText : "") + ")";
        }
        return new String[] { ddl, size, scaleText };
    }

    // Writing rows to tables (the table writers), over the JDBC connection of the data source.

    private final Object writeLock = new Object();

    /** Held while a writer prepares and runs its statement, so the writers of a context take turns. */
    public Object getLock() {
        return writeLock;
    }

    public java.sql.Connection getConnection() {
        throw new UnsupportedOperationException("This context has no data source.");
    }

    /** The name of the data source, for log lines. */
    public String getDriverName() {
        return getClass().getSimpleName();
    }

    /** The schema names without one refer to. */
    public String getCurrentSchema() throws java.sql.SQLException {
        return getConnection().getSchema();
    }

    /** Called before a writer changes a table's rows, and after it has, whatever the outcome. */
    public void beginTableOp(TableInfo table, WriteOptions options) throws Exception {
    }

    public void endTableOp(TableInfo table, WriteOptions options) throws Exception {
    }

    /** The value as the data source stores values of the JDBC type; the value itself by default. */
    public Object convertValue(Object value, int type, int scale) throws Exception {
        return value;
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws java.sql.SQLException {
        return getConnection().prepareStatement(sql);
    }

    /**
     * An insert-or-update of the columns the mapping selects (entries of -1 are skipped), by the
     * key columns among them: INSERT ... ON CONFLICT (keys) DO UPDATE SET the other columns, or
     * on MariaDB and MySQL INSERT ... ON DUPLICATE KEY UPDATE the other columns (a leading key set
     * to itself keeps that list from being empty).
     */
    public java.sql.PreparedStatement createStatement(TableInfo table, ColumnDescriptor[] columns, Integer[] mapping)
            throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder keys = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        boolean mariaDb = getDriverName().matches("(?i)MariaDB|MySQL");
        for (Integer index : mapping) {
            if (index == null || index == -1) continue;
            ColumnDescriptor column = columns[index];
            String name = quoteIdentifier(column.getName());
            names.append(names.length() > 0 ? ", " : "").append(name);
            marks.append(marks.length() > 0 ? ", ?" : "?");
            if (column.isKey()) keys.append(keys.length() > 0 ? ", " : "").append(name);
            else updates.append(updates.length() > 0 ? ", " : "").append(name).append(mariaDb ? " = VALUES(" + name + ")" : " = excluded." + name);
            if (mariaDb && column.isKey() && updates.length() == 0) updates.append(name).append(" = ").append(name);
        }
        if (keys.length() == 0) throw new java.sql.SQLException("The table " + table + " has no key columns to upsert by.");
        String sql = "INSERT INTO " + quoteTableName(table) + " (" + names + ") VALUES (" + marks + ")" + (mariaDb
                ? " ON DUPLICATE KEY UPDATE " + updates
                : " ON CONFLICT (" + keys + ") DO " + (updates.length() > 0 ? "UPDATE SET " + updates : "NOTHING"));
        return prepareStatement(sql);
    }

    /** Sets the statement's parameters to the values, in order. */
    public void bindParams(java.sql.PreparedStatement statement, Object[] values) throws Exception {
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
    }

    /** Whether the entry's DDL takes a precision and scale. */
    protected static boolean isDecimal(SqlTypeInfo t) {
        return t.createParams != null && t.createParams.toLowerCase(java.util.Locale.ROOT).contains("precision");
    }
}

package BellaNo;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * A data source reached through a JDBC driver. The connection properties name the driver class
 * ("Driver"; none means the driver that DriverManager finds for the URL), the "URL", and the
 * "User" and "Password"; all of them are handed to the driver, the last two as "user" and
 * "password". Dialects override the hooks for their source: options, names, type list, temporary
 * tables and schema changes.
 */
public class BaseDialect extends Context implements Connection {
    protected ConnectionInfo connectionInfo;
    /** What the source supports; a dialect's hooks may put their own object in capabilities or connection. */
    protected ConnectionOptions options;
    protected ConnectionOptions capabilities;
    protected ConnectionOptions connection;
    /** Rewrites statements before they are rendered; none by default. */
    protected StatementAdapter adapter;
    protected java.sql.Connection dbConnection;
    private Vector typeCache;
    private String quote;

    public BaseDialect(ConnectionInfo info) {
        this.connectionInfo = info;
    }

    // ------------------------------------------------------------------ dialect registry

    /**
     * The dialect for a driver class name or URL, made with the connection's properties; a generic
     * JDBC data source for any other driver.
     */
    public static BaseDialect forDriver(String driver, ConnectionInfo info) {
        if (TeradataDialect.isTeradataDriver(driver)) return new TeradataDialect(info);
        if (ApacheKafkaDialect.acceptsUrl(driver)) return new ApacheKafkaDialect(info);
        if (AvroConnection.isAvroDriver(driver)) return new AvroConnection(info);
        if (CsvDialect.isCsvDriver(driver)) return new CsvDialect(info.toSettings());
        if (SybaseDialect.isSybaseDriver(driver)) return new SybaseDialect(info.toSettings());
        if (Dynamics365Dialect.acceptsUrl(driver)) return new Dynamics365Dialect(info);
        if (DynamicsCrmDialect.acceptsUrl(driver)) return new DynamicsCrmDialect(info);
        return new BaseDialect(info);
    }

    // ------------------------------------------------------------------ options and names

    /** The options in force; the same object on every call until a hook replaces it. */
    @Override
    public ConnectionOptions getOptions() {
        if (options == null) options = createOptions();
        return options;
    }

    public ConnectionOptions createOptions() {
        return new ConnectionOptions();
    }

    protected ConnectionOptions createCapabilities() {
        return createOptions();
    }

    protected ConnectionOptions createConnection() {
        return createOptions();
    }

    /** The database product, as the driver reports it once connected. */
    public String getProductName() {
        try {
            if (dbConnection != null) return dbConnection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            log(2, "Unable to read the product name: {0}", Strings.errorMessage(e));
        }
        return "JDBC";
    }

    public String getDriverName() {
        return getProductName();
    }

    /** Whether a statement starting with the keyword may run: any, unless keywords are enabled. */
    public boolean supports(String keyword) {
        ConnectionOptions o = getOptions();
        return !o.keywordsEnabled || Strings.contains(o.keywords, keyword, true);
    }

    // ------------------------------------------------------------------ connecting

    /** Called after each connect; reconnect is true when connect replaced an open connection. */
    protected void initialize(boolean reconnect) throws Exception {
    }

    /** Called after initialize on each connect. */
    protected void onConnect(boolean reconnect) throws Exception {
    }

    /** The loader of the named driver class; null lets DriverManager find a driver for the URL. */
    protected DriverLoader loadDriver(String driverName, String url, HashMap<String, String> props) throws Exception {
        return Strings.isNullOrEmpty(driverName) ? null : DriverLoader.forDriverClass(driverName);
    }

    /** Opens the JDBC connection, then runs the initialize and onConnect hooks. */
    public void connect() throws Exception {
        boolean reconnect = dbConnection != null;
        close();
        HashMap<String, String> props = connectionInfo.toMap();
        String url = connectionInfo.getProperty("URL");
        DriverLoader loader = loadDriver(connectionInfo.getProperty("Driver"), url, props);
        Properties info = new Properties();
        info.putAll(props);
        if (props.containsKey("User")) info.setProperty("user", (String) info.remove("User"));
        if (props.containsKey("Password")) info.setProperty("password", (String) info.remove("Password"));
        dbConnection = loader != null ? loader.connect(url, info) : DriverManager.getConnection(url, info);
        typeCache = null;
        quote = null;
        initialize(reconnect);
        onConnect(reconnect);
        // The hooks set their options under these names; from here on they are the options.
        if (capabilities != null) options = capabilities;
        if (connection != null) options = connection;
    }

    public void close() throws SQLException {
        if (dbConnection != null) {
            java.sql.Connection c = dbConnection;
            dbConnection = null;
            c.close();
        }
    }

    public java.sql.Connection getConnection() {
        return dbConnection;
    }

    // ------------------------------------------------------------------ running SQL

    @Override
    public DbCursor createCursor(SqlCommand command) throws Exception {
        String sql = command.getText();
        String keyword = firstWord(sql);
        ConnectionOptions o = getOptions();
        if (o.readOnly && !keyword.equals("SELECT")) {
            throw new SQLException("The data source is read-only: " + keyword + " is not allowed.");
        }
        if (!supports(keyword)) {
            throw new SQLException("The data source does not support " + keyword + " statements.");
        }
        return new Cursor(sql);
    }

    @Override
    public DbResultSet executeCursor(DbCursor cursor, ExecuteOptions executeOptions, int iteration) throws Exception {
        Cursor c = (Cursor) cursor;
        if (c.statement != null) c.statement.close();
        boolean hasRows;
        if (executeOptions == null || executeOptions.isEmpty()) {
            c.statement = dbConnection.createStatement();
            hasRows = c.statement.execute(c.sql);
        } else {
            // Named parameters (@p1, ...) become JDBC markers bound to the option of that name;
            // positional ? markers take the option values in order. Quoted text matches whole and,
            // naming no option, stays as it is.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'[^']*'|\"[^\"]*\"|@\\w+|\\?").matcher(c.sql);
            StringBuffer sql = new StringBuffer();
            List<Object> values = new ArrayList<>();
            int position = 0;
            while (m.find()) {
                NamedValue value = null;
                if (m.group().equals("?") && position < executeOptions.size()) value = executeOptions.get(position++);
                for (NamedValue v : executeOptions) if (v.getName().equalsIgnoreCase(m.group())) value = v;
                if (value == null) continue;
                values.add(value.getValue());
                m.appendReplacement(sql, "?");
            }
            m.appendTail(sql);
            java.sql.PreparedStatement ps = dbConnection.prepareStatement(sql.toString());
            for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
            c.statement = ps;
            hasRows = ps.execute();
        }
        return new Rows(hasRows ? c.statement.getResultSet() : null, c.statement.getUpdateCount());
    }

    /** Runs a command and closes its cursor and result. */
    protected void executeCommand(SqlCommand command, ExecuteOptions executeOptions, int iteration) throws Exception {
        DbCursor cursor = createCursor(command);
        try {
            executeCursor(cursor, executeOptions, iteration).close();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void commit() throws SQLException {
        dbConnection.commit();
    }

    @Override
    public void rollback() throws SQLException {
        dbConnection.rollback();
    }

    @Override
    public boolean isAutoCommit() throws SQLException {
        return dbConnection.getAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        dbConnection.setAutoCommit(autoCommit);
    }

    // ------------------------------------------------------------------ SQL text

    /** The identifier quote of the source (double quotes when it reports none). */
    @Override
    public String quoteIdentifier(String name) {
        if (quote == null) {
            quote = "\"";
            try {
                String q = dbConnection == null ? null : dbConnection.getMetaData().getIdentifierQuoteString();
                if (q != null && !q.trim().isEmpty()) quote = q.trim();
            } catch (SQLException e) {
                log(2, "Unable to read the identifier quote: {0}", Strings.errorMessage(e));
            }
        }
        return quote + name.replace(quote, quote + quote) + quote;
    }

    /** The name without surrounding quotes, brackets or blanks; null stays null. */
    protected String normalizeName(String name) {
        if (name == null) return null;
        String n = name.trim();
        if (n.length() >= 2) {
            char first = n.charAt(0);
            char last = n.charAt(n.length() - 1);
            if ((first == '"' && last == '"') || (first == '`' && last == '`') || (first == '[' && last == ']')) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n;
    }

    /** A context that renders statements in place of this one; none by default. */
    protected Context getCustomContext() {
        return null;
    }

    /** The SQL text for a statement; ALTER and CREATE TABLE only where the options allow them. */
    public String rewriteStatement(BaseStatement statement) throws Exception {
        ConnectionOptions o = getOptions();
        if (statement instanceof AlterStatement && !o.supportsAlter) {
            throw new SQLException("The data source does not support ALTER TABLE.");
        }
        if (statement instanceof CreateTableStatement && !o.supportsDdl) {
            throw new SQLException("The data source does not support CREATE TABLE.");
        }
        return createSqlBuilder().render(statement);
    }

    protected SqlBuilder createSqlBuilder() {
        return new SqlBuilder(this, false, false);
    }

    // ------------------------------------------------------------------ tables

    /** Creates a temporary table shaped like sourceTable; only dialects with temp tables have one. */
    public TableName createTempTable(TableName sourceTable, TableName nameTemplate, boolean reset, WriteOptions settings)
            throws Exception {
        throw new SQLException(getDriverName() + " has no temporary tables.");
    }

    /** Merges a temporary table's rows into a table; only dialects with temp tables have one. */
    public void mergeTempTable(TableName tempTable, TableName table, WriteOptions settings) throws Exception {
        throw new SQLException(getDriverName() + " has no temporary tables.");
    }

    /** What changes the columns of a table to match a result's; none by default. */
    protected BatchOperation createColumnModifier() {
        return null;
    }

    /** Changes the table's columns to match the result's, as far as the option bits allow. */
    public QueryResult applyRestrictions(DbResultSet rs, TableName table, WriteOptions settings) throws Exception {
        BatchOperation modifier = createColumnModifier();
        return modifier == null ? new QueryResult() : modifier.executeBatch(rs, table, settings);
    }

    /** The columns of the matching tables, with their primary-key flags; null arguments match all. */
    @Override
    public ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        DatabaseMetaData meta = dbConnection.getMetaData();
        Set<String> keys = new HashSet<>();
        if (table != null) {
            try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, table)) {
                while (rs.next()) keys.add(rs.getString("COLUMN_NAME"));
            }
        }
        List<ColumnDescriptor> columns = new ArrayList<>();
        try (ResultSet rs = meta.getColumns(catalog, schema, table, column)) {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                String typeName = rs.getString("TYPE_NAME");
                int type = isTimeZoneIndependentKey(typeName) ? LOCAL_DATETIME_TYPE : rs.getInt("DATA_TYPE");
                int size = rs.getInt("COLUMN_SIZE");
                columns.add(new ColumnDescriptor(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"),
                        rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), name, type, size, size,
                        rs.getInt("DECIMAL_DIGITS"), rs.getInt("NUM_PREC_RADIX"), keys.contains(name),
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                        "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")), true, false,
                        isUnsignedType(typeName), false, rs.getString("REMARKS"), rs.getString("COLUMN_DEF"), typeName));
            }
        }
        return columns.toArray(new ColumnDescriptor[0]);
    }

    // ------------------------------------------------------------------ types

    /** Whether the type name marks date-times without time zone. */
    protected boolean isTimeZoneIndependentKey(String typeName) {
        return false;
    }

    protected boolean isUnsignedType(String typeName) {
        return false;
    }

    /** The source's type list. */
    protected Vector getTypeInfo() throws SQLException {
        return getSourceTypeInfo();
    }

    /** The type list the driver reports. */
    protected Vector getSourceTypeInfo() throws SQLException {
        Vector<SqlTypeInfo> types = new Vector<>();
        try (ResultSet rs = dbConnection.getMetaData().getTypeInfo()) {
            while (rs.next()) {
                SqlTypeInfo t = new SqlTypeInfo();
                t.typeName = rs.getString("TYPE_NAME");
                t.dataType = rs.getInt("DATA_TYPE");
                t.maxSize = rs.getInt("PRECISION");
                t.createFormat = t.typeName;
                t.createParams = Strings.isBlank(rs.getString("CREATE_PARAMS")) ? null : rs.getString("CREATE_PARAMS");
                t.genericTypeName = typeNameOf(t.dataType);
                t.fixedSize = rs.getBoolean("FIXED_PREC_SCALE");
                t.sizeOptional = true;
                types.add(t);
            }
        }
        return types;
    }

    private Vector types() throws SQLException {
        if (typeCache != null && getOptions().typeInfoCached) return typeCache;
        return typeCache = getTypeInfo();
    }

    /**
     * The type list entry that stores values of the named generic type (see typeNameOf) of the
     * given size: the first entry of that name, alias or type code whose maximum size holds it,
     * else the one with the largest maximum; null when no entry has the name.
     */
    @Override
    public SqlTypeInfo findType(String typeName, int length, int precision, int scale, boolean unsigned) throws SQLException {
        SqlTypeInfo largest = null;
        for (Object o : types()) {
            SqlTypeInfo t = (SqlTypeInfo) o;
            boolean named = sameName(t.genericTypeName, typeName) || sameName(t.typeName, typeName) || hasAlias(t, typeName)
                    || sameName(typeNameOf(t.dataType), typeName)
                    || (t.alternateDataType != 0 && sameName(typeNameOf(t.alternateDataType), typeName));
            if (!named) continue;
            int size = isDecimal(t) ? precision : length;
            if (size <= t.maxSize) return t;
            if (largest == null || t.maxSize > largest.maxSize) largest = t;
        }
        return largest;
    }

    private boolean sameName(String a, String b) {
        return a != null && (getOptions().caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b));
    }

    private boolean hasAlias(SqlTypeInfo t, String name) {
        if (t.aliases == null) return false;
        for (String alias : t.aliases) if (sameName(alias, name)) return true;
        return false;
    }

    // ------------------------------------------------------------------ logging and errors

    protected void log(int level, String format, Object... args) {
        connectionInfo.getHolder().log(level, "Dialect", format, args);
    }

    /** The name errors of this source carry. */
    protected Object getErrorSource() {
        return getDriverName();
    }

    private static String firstWord(String sql) {
        String s = sql.trim();
        int end = 0;
        while (end < s.length() && Character.isLetter(s.charAt(end))) end++;
        return s.substring(0, end).toUpperCase(Locale.ROOT);
    }

    /** A command at the source, run by executeCursor. */
    static final class Cursor implements DbCursor {
        final String sql;
        Statement statement;

        Cursor(String sql) {
            this.sql = sql;
        }

        @Override
        public void close() throws Exception {
            if (statement != null) statement.close();
        }
    }

    /** The rows, or the update count, of a command run over JDBC. */
    static final class Rows implements DbResultSet {
        private final ResultSet rs;
        private final int updateCount;

        Rows(ResultSet rs, int updateCount) {
            this.rs = rs;
            this.updateCount = updateCount;
        }

        @Override
        public ColumnDescriptor[] getColumns() throws Exception {
            if (rs == null) return new ColumnDescriptor[0];
            ResultSetMetaData m = rs.getMetaData();
            ColumnDescriptor[] columns = new ColumnDescriptor[m.getColumnCount()];
            for (int i = 1; i <= columns.length; i++) {
                columns[i - 1] = new ColumnDescriptor(i, m.getCatalogName(i), m.getSchemaName(i), m.getTableName(i),
                        m.getColumnLabel(i), m.getColumnType(i), m.getPrecision(i), m.getPrecision(i), m.getScale(i), 10,
                        false, m.isNullable(i) != ResultSetMetaData.columnNoNulls, m.isAutoIncrement(i), m.isSearchable(i),
                        m.isReadOnly(i), !m.isSigned(i), false, null, null, m.getColumnTypeName(i));
            }
            return columns;
        }

        @Override
        public boolean next() throws Exception {
            return rs != null && rs.next();
        }

        @Override
        public Object getValue(int index, int type) throws Exception {
            Object value;
            switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                value = rs.getString(index + 1);
                break;
            case Types.INTEGER:
                value = rs.getInt(index + 1);
                break;
            case Types.BIGINT:
                value = rs.getLong(index + 1);
                break;
            default:
                value = rs.getObject(index + 1);
                break;
            }
            return rs.wasNull() ? null : value;
        }

        @Override
        public int getUpdateCount() {
            return updateCount;
        }

        @Override
        public void close() throws Exception {
            if (rs != null) rs.close();
        }
    }
}

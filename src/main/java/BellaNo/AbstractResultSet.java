/*
 * Serves rows of a query result, either from one in-memory page or from pages pulled in turn from
 * a PageFetcher bound to an operation handle. The cursor rowIndex always points into currentPage
 * only. next() advances it and, once the page is used up, swaps in the fetcher's next page and
 * restarts at -1. Column metadata is built once in the constructors from the schema's type entries
 * and the statement's select items. Values are converted by a ValueParser configured from the same
 * settings, and findColumn lazily builds a case-insensitive name index over that metadata.
 * Subclasses supply getValueAt, which reads the current row of currentPage.
 */
package BellaNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base class for result sets.
 *
 * This class handles local and paged row access, column metadata materialization,
 * and value conversion backed by {@link ValueParser}.
 */
public abstract class AbstractResultSet implements DbResultSet {
    /**
     * Entry i has only bit i set, lowest bit first, so isBitSet treats bit 0 as the least
     * significant bit of byte 0.
     */
    private static final byte[] BIT_MASKS = {(byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x08,
            (byte) 0x10, (byte) 0x20, (byte) 0x40, (byte) 0x80};

    protected TableSchema rowSource;
    protected SqlStatement statement;
    protected ResultColumn[] columns;
    /**
     * Position in currentPage, not in the whole result: -1 before the first row, and reset to -1
     * whenever a new page is swapped in.
     */
    protected int rowIndex;
    /**
     * Number of rows in currentPage alone; it is replaced, not added to, on each page load.
     */
    protected int rowCount;
    /**
     * Taken from the schema, not from columns.length, although buildColumns makes one column per
     * schema column.
     */
    protected int columnCount;
    protected ValueParser valueConverter;
    protected ResultPage currentPage = null;
    protected ConnectionHolder pageSource;
    protected TOperationHandle pageKey;
    /**
     * Built on the first findColumn call and kept afterwards; it maps lowercased names to Integer
     * indexes.
     */
    protected Hashtable columnIndexMap;
    protected TypeCatalog sqlTypeMapper;
    protected boolean stripTablePrefix;
    /**
     * Stays null for local result sets, which makes next() stop at the end of the single page.
     */
    protected PageFetcher pageFetcher;
    protected Object lock = new Object();

    /**
     * Creates a buffered local result set backed by an in-memory result page.
     */
    protected AbstractResultSet(TableSchema schema, ResultPage resultPage,
                                NameMapper columnNameMap, DriverQueryContext settings) throws CastException {
        // With no statement, buildColumn skips the select-item lookup, so table names can come
        // only from a dotted column-name prefix.
        this(null, schema, resultPage, columnNameMap, settings);
    }

    /**
     * Creates a buffered local result set backed by an in-memory result page.
     */
    protected AbstractResultSet(SqlStatement statement, TableSchema schema, ResultPage resultPage,
                                NameMapper columnNameMap, DriverQueryContext settings) throws CastException {
        this.statement = statement;
        this.rowSource = schema;

        currentPage = resultPage;

        // countRows dereferences the page, so this constructor needs a non-null resultPage.
        rowCount = countRows(currentPage);

        // With null settings, sqlTypeMapper stays null and stripTablePrefix stays false, so
        // columns get TypeSizes defaults and keep any prefix.
        if (settings != null)
            sqlTypeMapper = settings.getTypeCatalog();

        if (settings != null)
            stripTablePrefix = settings.isStripTablePrefix();

        // Must follow the two settings reads above, because buildColumn reads both sqlTypeMapper
        // and stripTablePrefix.
        columns = buildColumns(this.statement, this.rowSource, columnNameMap);

        columnCount = rowSource.getColumnsSize();

        // Starting before the first row lets the first next() land on index 0.
        rowIndex = -1;

        // Created even when settings is null; the GMT flag is then left at the parser's own
        // default.
        valueConverter = ValueParser.create(settings);
        if (settings != null)
            valueConverter.setReportsGmtTime(settings.getBoolean(ConnectionOption.ReportsGMTTime, true));
    }

    /**
     * Creates a paged result set backed by the connection and operation handle.
     */
    protected AbstractResultSet(SqlStatement statement, TableSchema schema, TOperationHandle operationHandle,
                                ConnectionHolder connectionHolder, int maxResultCount,
                                int inParallelRequestCount, NameMapper columnNameMap,
                                DriverQueryContext settings) throws CastException {
        this(statement, schema, null, operationHandle, connectionHolder, maxResultCount,
                inParallelRequestCount, columnNameMap, settings);
    }

    /**
     * Creates a paged result set that may start from an already-fetched result page.
     */
    protected AbstractResultSet(SqlStatement statement, TableSchema schema, ResultPage resultPage,
                                TOperationHandle operationHandle, ConnectionHolder connectionHolder,
                                int maxResultCount, int inParallelRequestCount, NameMapper columnNameMap,
                                DriverQueryContext settings) throws CastException {
        rowSource = schema;
        // Without an initial page, rowCount stays 0, so the first next() goes straight to the
        // fetcher.
        if (resultPage != null) {
            currentPage = resultPage;
            rowCount = countRows(currentPage);
        }
        this.statement = statement;
        pageSource = connectionHolder;
        pageKey = operationHandle;

        if (settings != null)
            sqlTypeMapper = settings.getTypeCatalog();

        if (settings != null)
            stripTablePrefix = settings.isStripTablePrefix();

        columns = buildColumns(this.statement, this.rowSource, columnNameMap);

        columnCount = rowSource.getColumnsSize();

        rowIndex = -1;

        valueConverter = ValueParser.create(settings);
        if (settings != null)
            valueConverter.setReportsGmtTime(settings.getBoolean(ConnectionOption.ReportsGMTTime, true));

        // Test-file replay or generation forces a single request at a time
        String testFile = settings == null ? null : settings.getProperty("HTTPTestFile");
        String generateTestFile = settings == null ? null : settings.getProperty("GenerateHTTPTestFile");
        // Either property, if non-empty, overrides the requested parallelism with 1.
        if (!StringUtils.isEmpty(testFile) || !StringUtils.isEmpty(generateTestFile))
            inParallelRequestCount = 1;

        // The fetcher is built and started last, after columns exist; next() later asks it for
        // pages under the same pageKey.
        pageFetcher = new PageFetcher(maxResultCount, inParallelRequestCount, settings, connectionHolder);
        pageFetcher.startFetching(pageKey);
    }

    @Override
    public boolean previous() throws Exception {
        // Moves only within the current page: at row 0, or before the first row, it returns false
        // and earlier pages cannot be reached.
        if (rowIndex <= 0)
            return false;

        --rowIndex;

        return true;
    }

    @Override
    public boolean next() throws Exception {
        boolean gotRow = false;

        while (true) {
            // The loop ends with a row, or loads a page and goes round again. For example, with 3
            // rows and rowIndex 2, it fetches the next page, sets rowIndex -1, then steps to 0.
            if (rowIndex < rowCount - 1) {
                ++rowIndex;
                gotRow = true;
                break;
            }

            // Local result sets end here once their single page is used up.
            if (pageFetcher == null)
                break;

            // An error recorded by the fetcher is rethrown on the next call that needs a new page,
            // not when it happens.
            if (pageFetcher.getError() != null)
                throw pageFetcher.getError();

            ResultPage page = pageFetcher.nextPage(pageKey);

            // A null or empty page ends iteration; next() returns false and leaves the old page
            // and cursor as they were.
            if ((page == null) || (countRows(page) == 0))
                break;

            currentPage = page;
            rowCount = countRows(currentPage);
            // -1 so that the next pass of the loop increments to the first row of the new page.
            rowIndex = -1;
        }

        return gotRow;
    }

    @Override
    public boolean seekRow(int row) throws Exception {

        // The row number is relative to the current page; on false, rowIndex is left unchanged.
        if ((row < 0) || (row >= rowCount))
            return false;

        rowIndex = row;

        return true;
    }

    @Override
    public void close() throws Exception {
        // The schema's column list is cleared too, so the schema object can't describe this result
        // after closing.
        rowSource.clearColumns();
        rowIndex = -1;
        if (currentPage != null) {
            currentPage.clear();
            currentPage = null;
        }
        // The fetcher is closed only when a connection exists, is still open and a handle was
        // given; local result sets skip this because pageSource is null.
        if ((pageSource != null) && pageSource.isOpen() && (pageKey != null))
            pageFetcher.close(pageKey);
    }

    @Override
    public ColumnDescriptor[] getColumns() throws Exception {
        return columns;
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        // -99 is the sentinel that resolveLength turns into the column's own declared length.
        return getValueAt(ordinal, -99);
    }

    @Override
    public abstract Object getValueAt(int column, int length) throws Exception;

    /** The value at the 0-based column of the current row, converted to the JDBC type. */
    @Override
    public Object getValue(int ordinal, int type) throws Exception {
        // Reads the raw value first, then converts it with the same -99 length sentinel.
        return convertValue(getObject(ordinal), type, -99);
    }

    /** Result sets of rows report no update count. */
    @Override
    public int getUpdateCount() {
        return -1;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getStartRow() {
        // -1 when there are columns, matching rowIndex before the first next(); 0 for a result
        // with no columns.
        return (columns.length > 0) ? -1 : 0;
    }

    @Override
    public void setListener(RowListener rowListener) {
    }

    /**
     * Returns the index of the column with the given name, ignoring case, or -1.
     */
    public int findColumn(String columnName) {

        if (columns == null)
            return -1;

        // The map is built once, on the first lookup, from lowercased names. A name repeated in
        // another case keeps only its first entry, and each value is the column's index, so
        // names "Id", "ID", "Name" give id→0 and name→2.
        if (columnIndexMap == null) {
            columnIndexMap = new Hashtable();

            for (int i = 0; i < columns.length; ++i) {
                String name = columns[i].getColumnName().toLowerCase();

                if (!columnIndexMap.containsKey(name)) {
                    columnIndexMap.put(name, i);
                }
            }
        }

        // The argument is lowercased the same way as the keys, so "NAME" finds "name"; a null name
        // would throw.
        if (columnIndexMap.containsKey(columnName.toLowerCase()))
            return (Integer) columnIndexMap.get(columnName.toLowerCase());

        return -1;
    }

    /**
     * Returns the column's own length when -99 is given, otherwise the given length.
     */
    protected int resolveLength(int length, int columnIndex) {
        // The column index is 0-based and not range-checked here.
        if (length == -99)
            return columns[columnIndex].getLength();

        return length;
    }

    /**
     * Converts a raw value to the given SQL type.
     */
    protected Object convertValue(Object value, int type, int length) throws CastException {
        // Null maps to null for every target type.
        if (value == null)
            return null;

        // Every listed type except VARCHAR is parsed from the value's toString() form. Types not
        // listed, such as Types.CHAR or Types.NUMERIC, return the raw value unchanged.
        switch (type) {
            case Types.DECIMAL:
                return valueConverter.parse(value.toString(), Types.DECIMAL, length);

            case Types.TINYINT:
                return valueConverter.parse(value.toString(), Types.TINYINT, length);

            case Types.SMALLINT:
                return valueConverter.parse(value.toString(), Types.SMALLINT, length);

            case Types.INTEGER:
                return valueConverter.parse(value.toString(), Types.INTEGER, length);

            case Types.BIGINT:
                return valueConverter.parse(value.toString(), Types.BIGINT, length);

            case Types.FLOAT:
                return valueConverter.parse(value.toString(), Types.FLOAT, length);

            case Types.BOOLEAN:
                return valueConverter.parse(value.toString(), Types.BOOLEAN, length);

            case Types.DOUBLE:
                return valueConverter.parse(value.toString(), Types.DOUBLE, length);

            case Types.BINARY:
                return valueConverter.parse(value.toString(), Types.BINARY, length);

            case Types.VARCHAR:
                return valueConverter.toStringValue(value);

            case Types.DATE:
                return valueConverter.parse(value.toString(), Types.DATE, length);

            case Types.TIME:
                return valueConverter.parse(value.toString(), Types.TIME, length);

            case Types.TIMESTAMP:
                return valueConverter.parse(value.toString(), Types.TIMESTAMP, length);

            default:
                return value;
        }
    }

    private ResultColumn[] buildColumns(SqlStatement statement, TableSchema schema,
                                        NameMapper tableNameMap) throws CastException {
        // Builds one column per schema column, in schema order; the loop index becomes the
        // ordinal, which buildColumn also uses to pick the matching select item.
        List columns = new ArrayList();

        List tableColumns = schema.getColumns();

        for (int i = 0; i < tableColumns.size(); ++i) {
            ColumnDef columnSchema = (ColumnDef) tableColumns.get(i);

            ResultColumn column = buildColumn(i, stripTablePrefix, columnSchema, statement,
                    tableNameMap);

            columns.add(column);
        }

        return (ResultColumn[]) columns.toArray(new ResultColumn[columns.size()]);
    }

    /**
     * Removes everything up to and including the first dot.
     */
    private String stripPrefix(String columnName) {
        // Only the first dot counts, so "db.tbl.col" becomes "tbl.col".
        if (columnName.contains("."))
            return columnName.substring(columnName.indexOf(".") + 1);

        return columnName;
    }

    /**
     * Builds the metadata of one result column.
     */
    private ResultColumn buildColumn(int ordinal, boolean stripTablePrefix, ColumnDef columnSchema,
                                     SqlStatement statement,
                                     NameMapper tableNameMap) throws CastException {
        String columnCat = null;
        String columnSch = null;
        String tableName = null;
        String columnLabel = null;
        String columnName;

        // The name map turns the schema name into its alias; the rest of this method works on that
        // mapped name.
        if (tableNameMap != null)
            columnName = tableNameMap.getAlias(columnSchema.getName());
        else
            columnName = columnSchema.getName();

        // VARCHAR with no precision is the fallback when the type doesn't have exactly one entry,
        // or that entry has no detail.
        int typeId = Types.VARCHAR;
        String typeName = null;
        Object precision = null;
        Object scale = null;

        List typeEntries = columnSchema.getType().getEntries();

        if (typeEntries.size() == 1) {
            TypeEntry typeEntry = (TypeEntry) typeEntries.get(0);
            if (typeEntry.hasDetail()) {
                TypeDetail typeDetail = typeEntry.getDetail();

                typeId = SqlTypes.toSqlType(typeDetail.getKind());
                typeName = SqlTypes.toDisplayName(typeDetail.getKind());
                TypeParams typeParams = typeDetail.getParams();
                if (typeParams != null) {
                    Map<String, TypeValue> typeParamsMap = typeParams.getValues();

                    // DECIMAL reads "precision" and "scale"; every other kind reads only
                    // "characterMaximumLength" into precision, so scale is set for DECIMAL alone.
                    if (typeId == Types.DECIMAL) {
                        if (typeParamsMap.containsKey("precision"))
                            precision = typeParamsMap.get("precision").getValue();

                        if (typeParamsMap.containsKey("scale"))
                            scale = typeParamsMap.get("scale").getValue();
                    }
                    else {
                        if (typeParamsMap.containsKey("characterMaximumLength"))
                            precision = typeParamsMap.get("characterMaximumLength").getValue();
                    }
                }
            }
        }

        // Resolve catalog, schema and table from the select item, else from the column name's prefix
        do {
            // The do/while(false) block exists only so these checks can break out to the
            // prefix-stripping step below.
            if (statement == null)
                break;

            if (statement.getSelect() == null)
                break;

            PipelineStep step = null;
            TableInfo tableInfo = null;

            // Columns past the end of the select list keep a null step and get no table info from
            // the statement.
            if (ordinal < statement.getSelect().getItems().size()) {
                step = (PipelineStep) statement.getSelect().getItems().get(ordinal);

                // Expression items get no table info; they fall through to the prefix parsing
                // below.
                if (step instanceof ExpressionStep)
                    ;
                else {
                    tableInfo = step.getTable();
                    // An item without its own table falls back to the select's table.
                    if (step.getTable() == null)
                        tableInfo = statement.getSelect().getTable();
                }
            }

            if (tableInfo != null) {
                columnCat = tableInfo.getCatalog();
                columnSch = tableInfo.getSchema();
                if (tableNameMap != null) {
                    tableName = tableNameMap.getOriginalName(tableInfo.getTableName());
                    columnLabel = tableNameMap.getOriginalName(tableInfo.getTableAlias());
                }
                else {
                    tableName = tableInfo.getTableName();
                    columnLabel = tableInfo.getTableAlias();
                }
            }
            else {
                // "orders.id" gives tableName and label "orders". index > 0 ignores a leading dot,
                // and the name itself is stripped only in the block below.
                int index = columnName.indexOf('.');
                if (index > 0) {
                    tableName = columnName.substring(0, index);
                    columnLabel = tableName;
                }
            }

            // Prefix removal applies only to items without a table step, or to ExpressionStep items.
            // With an alias map, the first alias whose "alias." prefix matches ignoring case wins,
            // e.g. alias "o" turns "O.id" into "id". Hashtable enumeration order is unspecified,
            // so overlapping aliases have no fixed winner.
            if ((step == null) || (step instanceof ExpressionStep)) {
                if (tableNameMap != null)
                    for (Enumeration e = tableNameMap.originalNames.keys(); e.hasMoreElements(); ) {
                        String tableAlias = (String) e.nextElement();

                        // Example: alias "o" maps "O.id" to "id", with the table and label set to
                        // the original name recorded for "o".
                        if (columnName.toLowerCase().startsWith(tableAlias.toLowerCase() + ".")) {
                            columnName = columnName.substring(tableAlias.length() + 1);
                            tableName = tableNameMap.getOriginalName(tableAlias);
                            columnLabel = tableNameMap.getOriginalName(tableAlias);
                            break;
                        }
                    }
                else if (tableName != null) {
                    // Without a map, the parsed prefix is removed ignoring case, so tableName
                    // "orders" turns "ORDERS.id" into "id".
                    if (columnName.toLowerCase().startsWith(tableName.toLowerCase() + ".")) {
                        columnName = columnName.substring(tableName.length() + 1);
                    }
                }
            }
        } while (false);

        // Applied after the alias handling, so any remaining dotted prefix goes when the setting
        // is on.
        if (stripTablePrefix)
            columnName = stripPrefix(columnName);

        String columnDesc = columnSchema.getDescription();

        if (sqlTypeMapper != null) {
            TypePrecision typePrecision;

            try {
                // Any failure in the catalog is rethrown as a CastException that keeps only the
                // message.
                typePrecision = getTypeMapping(typeId, precision, scale);
            }
            catch (Exception e) {
                throw new CastException("RSBException", e.getMessage());
            }

            List<String> typeParams = null;
            if (!StringUtils.isEmpty(typeName)) {
                // When a display name exists, the list is the pair ["displayDataType", typeName].
                typeParams = new ArrayList<String>();

                typeParams.add(0, "displayDataType");

                typeParams.add(1, typeName);
            }

            // Column size and scale come from the catalog, but display size still comes from
            // TypeSizes by type id.
            return new ResultColumn(ordinal, columnCat, columnSch, tableName,
                    columnLabel, columnName, columnName, typeId, 0,
                    typePrecision.columnSize,
                    typePrecision.scale,
                    TypeSizes.getDisplaySize(typeId),
                    false, false, false, true, false, false, false, columnDesc, null,
                    typeParams);
        }


        // Without a catalog, sizes depend on the type id alone, and the parsed precision and scale
        // are ignored.
        int columnSize = TypeSizes.getColumnSize(typeId);
        int decimalDigits = TypeSizes.getDecimalDigits(typeId, columnSize);
        int displaySize = TypeSizes.getDisplaySize(typeId);

        return new ResultColumn(ordinal, columnCat, columnSch, tableName,
                columnLabel, columnName, columnName, typeId, 0, columnSize, decimalDigits,
                displaySize, false, false, false, true, false, false, false, columnDesc, null,
                null);
    }

    /**
     * Determines whether the bit at the specific index is set.
     */
    protected static boolean isBitSet(int index, byte[] bits) {

        // Indexes past the array read as unset rather than throwing.
        if (index >= (bits.length * 8))
            return false;

        // Index 10 reads byte 1 with mask 0x04.
        if ((bits[index / 8] & BIT_MASKS[index % 8]) != 0)
            return true;

        return false;
    }

    /**
     * Returns the number of rows in the given page.
     */
    protected static int countRows(ResultPage resultPage) {
        // Columnar pages take their row count from the first column's value list, checked in the
        // order below; if none of those lists is set, the count is 0.
        if (resultPage.getColumnsSize() > 0) {
            PageField pageField = resultPage.getColumns().get(0);

            if (pageField.isSetStringVal()) {
                return pageField.getStringVal().getValuesSize();
            }

            if (pageField.isSetBinaryVal()) {
                return pageField.getBinaryVal().getValuesSize();
            }

            if (pageField.isSetBoolVal()) {
                return pageField.getBoolVal().getValuesSize();
            }

            if (pageField.isSetByteVal()) {
                return pageField.getByteVal().getValuesSize();
            }

            if (pageField.isSetDoubleVal()) {
                return pageField.getDoubleVal().getValuesSize();
            }

            if (pageField.isSetI16Val()) {
                return pageField.getI16Val().getValuesSize();
            }

            if (pageField.isSetI32Val()) {
                return pageField.getI32Val().getValuesSize();
            }

            if (pageField.isSetI64Val()) {
                return pageField.getI64Val().getValuesSize();
            }

            return 0;
        }

        // Pages without columns count their row list instead.
        return resultPage.getRows().size();
    }

    /**
     * Gets type information from the type catalog for the given type id,
     * passing the precision and scale that apply to that type.
     */
    private TypePrecision getTypeMapping(int typeId, Object precision, Object scale) throws Exception {
        TypePrecision typePrecision;

        // Each type group fills different argument slots of resolve. Integer and floating types
        // put precision in the third slot. BINARY and VARCHAR put it in the second. DECIMAL fills
        // the third and fourth slots.
        switch (typeId) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE: {
                typePrecision = sqlTypeMapper.resolve(typeId, null, precision, null);
                break;
            }

            case Types.BINARY:
            case Types.VARCHAR: {
                typePrecision = sqlTypeMapper.resolve(typeId, precision, null, null);
                break;
            }

            case Types.DECIMAL: {
                typePrecision = sqlTypeMapper.resolve(typeId, null, precision, scale);
                break;
            }

            case Types.BOOLEAN:
            case Types.DATE: {
                typePrecision = sqlTypeMapper.resolve(typeId, null, null, null);
                break;
            }

            case Types.TIMESTAMP: {
                // buildColumn sets scale only for DECIMAL, so this branch receives null scale from
                // it.
                typePrecision = sqlTypeMapper.resolve(typeId, null, null, scale);
                break;
            }

            default: {
                typePrecision = sqlTypeMapper.resolve(typeId, null, null, null);
                break;
            }
        }

        return typePrecision;
    }
}

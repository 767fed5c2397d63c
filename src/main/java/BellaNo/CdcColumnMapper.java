/*
 * Exposes a delegate result set under a rebuilt column list in which the change-tracking columns
 * get fixed descriptors and extra slots are appended after the delegate's columns. getColumns
 * builds, once, both the exposed descriptors and columnSources, which maps each exposed index to a
 * delegate index; getObject, getValueAt, getValue and isNullAt read through that map. The
 * constructor flags pick one of three layouts, with the version flag winning when both are set:
 * version adds a trailing version slot, transaction columns add an end slot and a version slot,
 * and neither adds only an end slot. The end slot has no delegate column and reads as null.
 * getColumns must run before any read, because the map does not exist until then.
 */
package BellaNo;

/**
 * Wraps a delegate result set and exposes its columns plus the _cdatasync bookkeeping columns.
 * columnSources translates each exposed column to a delegate column for every read.
 */
class CdcColumnMapper implements DbResultSet {
    private QueryBuilderResultSet delegate;
    private MappedColumn[] columns;
    /**
     * Exposed index to delegate index, null until getColumns fills it; the end slot holds -1 and
     * is never dereferenced because each read checks endIndex first.
     */
    private int[] columnSources;
    private boolean hasTransactionColumns;
    private boolean hasVersionColumn;
    /**
     * Exposed positions of the bookkeeping columns, -1 until getColumns finds them; endIndex stays
     * -1 in the version layout, so that layout has no null end slot.
     */
    int activeIndex = -1;
    int startIndex = -1;
    int endIndex = -1;
    int operationIndex = -1;
    int versionIndex = -1;

    /**
     * Only stores its arguments; nothing is read from the delegate until getColumns.
     */
    public CdcColumnMapper(QueryBuilderResultSet delegate, boolean hasTransactionColumns, boolean hasVersionColumn) throws Exception {
        this.hasTransactionColumns = hasTransactionColumns;
        this.hasVersionColumn = hasVersionColumn;
        this.delegate = delegate;
    }


    @Override
    public ColumnDescriptor[] getColumns() throws Exception {
        // Built on the first call and cached, so later calls return the same array.
        if (this.columns == null) {
            ColumnDescriptor[] cols = this.delegate.getColumns();
            // Catalog, schema, table and source of the first delegate column are applied to every
            // fixed descriptor; the delegate must report at least one column or cols[0] throws.
            String catalog = cols[0].getCatalog();
            String schema = cols[0].getSchema();
            String table = cols[0].getTableName();
            String source = cols[0].getSource();
            int mappedCount;
            // Slot count per layout: the version flag is checked first and adds one slot, the
            // transaction flag adds two, and neither adds one. For 6 delegate columns that gives
            // 7, 8 and 7.
            if (hasVersionColumn) {
                mappedCount = cols.length + 1;
            } else if (hasTransactionColumns) {
                mappedCount = cols.length + 2;
            } else {
                mappedCount = cols.length + 1;
            }

            this.columns = new MappedColumn[mappedCount];
            this.columnSources = new int[mappedCount];
            int i;
            int j;
            if (hasVersionColumn) {
                // The version slot is the last exposed index; its source is the delegate column
                // named VERSION_COLUMN or _cdatasync_checkcolumn, and when both are present the
                // later one wins.
                versionIndex = mappedCount - 1;
                for (i = 0; i < cols.length; ++i) {
                    this.columns[i] = this.mapColumn(cols[i], catalog, schema, table, source);
                    if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_start")) {
                        this.startIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_operation")) {
                        this.operationIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), BaseQueryBuilder.VERSION_COLUMN) || Strings.areEqual(this.columns[i].getName(), "_cdatasync_checkcolumn")) {
                        this.columnSources[versionIndex] = i;
                    }

                    // The first delegate column with the same name becomes the source, and the
                    // descriptor is remapped with the one-argument overload. With duplicate names,
                    // every copy therefore reads the first one.
                    for (j = 0; j < cols.length; ++j) {
                        if (Strings.areEqual(this.columns[i].getName(), cols[j].getName())) {
                            this.columnSources[i] = j;
                            this.columns[i] = this.mapColumn(cols[j]);
                            break;
                        }
                    }
                }

                // Fixed descriptors overwrite the mapped ones at the found positions; if the
                // delegate lacks _cdatasync_start or _cdatasync_operation, the index is still -1
                // and this throws ArrayIndexOutOfBoundsException.
                this.columns[this.startIndex] = new MappedColumn(this.startIndex, catalog, schema, table, source, "_cdatasync_start", "_cdatasync_start", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.operationIndex] = new MappedColumn(this.operationIndex, catalog, schema, table, source, "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
                // Unlike the other fixed descriptors, the version one gets its delegate source
                // index as the first argument instead of its own exposed index. Example: delegate
                // columns id, _cdatasync_start, _cdatasync_operation, _cdatasync_checkcolumn give
                // 5 slots, startIndex 1, operationIndex 2, versionIndex 4 and columnSources[4] =
                // 3.
                this.columns[versionIndex] = new MappedColumn(this.columnSources[versionIndex], catalog, schema, table, source, "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
            } else if (hasTransactionColumns) {
                // The end and version slots sit just past the delegate columns: with 6 delegate
                // columns, end is 6 and version is 7.
                endIndex = cols.length;
                versionIndex = cols.length + 1;
                for (i = 0; i < cols.length; ++i) {
                    this.columns[i] = this.mapColumn(cols[i], catalog, schema, table, source);
                    if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_start")) {
                        this.startIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_active")) {
                        this.activeIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_operation")) {
                        this.operationIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), BaseQueryBuilder.VERSION_COLUMN) || Strings.areEqual(this.columns[i].getName(), "_cdatasync_checkcolumn")) {
                        this.columnSources[versionIndex] = i;
                    }

                    for (j = 0; j < cols.length; ++j) {
                        if (Strings.areEqual(this.columns[i].getName(), cols[j].getName())) {
                            this.columnSources[i] = j;
                            this.columns[i] = this.mapColumn(cols[j]);
                            break;
                        }
                    }
                }

                // -1 marks the end slot as having no delegate source.
                this.columnSources[endIndex] = -1;
                // Requires _cdatasync_active, _cdatasync_start and _cdatasync_operation in the
                // delegate; a missing one leaves its index at -1 and the assignment throws.
                this.columns[this.activeIndex] = new MappedColumn(this.activeIndex, catalog, schema, table, source, "_cdatasync_active", "_cdatasync_active", 16, 0, 5, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.startIndex] = new MappedColumn(this.startIndex, catalog, schema, table, source, "_cdatasync_start", "_cdatasync_start", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.endIndex] = new MappedColumn(this.endIndex, catalog, schema, table, source, "_cdatasync_end", "_cdatasync_end", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.operationIndex] = new MappedColumn(this.operationIndex, catalog, schema, table, source, "_cdatasync_operation", "_cdatasync_operation", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.versionIndex] = new MappedColumn(this.columnSources[this.versionIndex], catalog, schema, table, source, "_cdatasync_version", "_cdatasync_version", 12, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
            } else {
                for (i = 0; i < cols.length; ++i) {
                    this.columns[i] = this.mapColumn(cols[i], catalog, schema, table, source);
                    if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_start")) {
                        this.startIndex = i;
                    } else if (Strings.areEqual(this.columns[i].getName(), "_cdatasync_active")) {
                        this.activeIndex = i;
                    }

                    for (j = 0; j < cols.length; ++j) {
                        if (Strings.areEqual(this.columns[i].getName(), cols[j].getName())) {
                            this.columnSources[i] = j;
                            this.columns[i] = this.mapColumn(cols[j]);
                            break;
                        }
                    }
                }

                // Same end slot placement as the transaction layout; the delegate must supply
                // _cdatasync_active and _cdatasync_start.
                this.endIndex = cols.length;
                this.columnSources[this.endIndex] = -1;
                this.columns[this.activeIndex] = new MappedColumn(this.activeIndex, catalog, schema, table, source, "_cdatasync_active", "_cdatasync_active", 16, 0, 5, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.startIndex] = new MappedColumn(this.startIndex, catalog, schema, table, source, "_cdatasync_start", "_cdatasync_start", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
                this.columns[this.endIndex] = new MappedColumn(this.endIndex, catalog, schema, table, source, "_cdatasync_end", "_cdatasync_end", 93, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
            }
        }

        return this.columns;
    }

    @Override
    public Object getObject(int col) throws Exception {
        // The end slot reads as null without touching the delegate; any other column goes to its
        // mapped delegate index.
        return col == this.endIndex ? null : this.delegate.getObject(this.columnSources[col]);
    }

    @Override
    public Object getValueAt(int col, int row) throws Exception {
        // The column is translated through columnSources, as in getObject, getValue and isNullAt.
        // Before getColumns runs, columnSources is null, so any col other than -1 throws
        // NullPointerException.
        return col == this.endIndex ? null : this.delegate.getValueAt(this.columnSources[col], row);
    }

    @Override
    public int getColumnCount() {
        // Stays zero until getColumns has built the list, even when the delegate has columns.
        return this.columns != null ? this.columns.length : 0;
    }

    @Override
    public int getRowCount() throws Exception {
        // Row count, cursor movement and update count pass straight through; only column
        // addressing is translated.
        return this.delegate.getRowCount();
    }

    @Override
    public boolean next() throws Exception {
        return this.delegate.next();
    }

    @Override
    public boolean isEof() throws Exception {
        return this.delegate.isEof();
    }

    @Override
    public boolean isNullAt(int col) throws Exception {
        // The end slot is reported null without asking the delegate, matching getObject.
        return col == this.endIndex || this.delegate.isNullAt(this.columnSources[col]);
    }

    @Override
    public Object getValue(int col, int type) throws Exception {
        // Same translation as getObject, with the type passed on unchanged.
        return col == this.endIndex ? null : this.delegate.getValue(this.columnSources[col], type);
    }

    @Override
    public int getUpdateCount() {
        return this.delegate.getUpdateCount();
    }

    @Override
    public void close() throws Exception {
        // Guards against a null delegate before closing it.
        if (this.delegate != null) {
            this.delegate.close();
        }

    }

    @Override
    public void setFilter(RowFilter value) {
        this.delegate.setFilter(value);
    }

    /**
     * Both overloads hand off to the wrapped result set's mapColumn, so descriptor details come
     * from there.
     */
    private MappedColumn mapColumn(ColumnDescriptor column) {
        return this.delegate.mapColumn(column);
    }

    private MappedColumn mapColumn(ColumnDescriptor column, String catalog, String schema, String table, String source) {
        return this.delegate.mapColumn(column, catalog, schema, table, source);
    }
}

/*
 * Runs a table copy whose row step sends one of two groups of copy calls to the database object
 * db. With change capture on, it first finds the capture column among the source table's columns,
 * then passes the column list and that column name along. Otherwise it calls the plain overloads.
 * In both paths a snapshot setting runs a single snapshot copy; without it, an initial copy runs
 * and then an incremental one.
 */
package BellaNo;

class CdcCopyTask extends CopyTask {
    
    public CdcCopyTask(Context ctx, ConnectionHolder ch, int origin) {
        super(ctx, ch, origin);
    }
    
    @Override
    protected boolean shouldCopy(CopySettings settings) throws Exception {
        // Returns true for any settings, so this task never skips its copy.
        return true;
    }
    
    @Override
    protected void copyRows(TableName src, TableName dst, CopySettings settings) throws Exception {
        if (settings.cdcEnabled) {
            ColumnDescriptor[] srcCols = db.getColumns(src.getCatalog(), src.getSchema(), src.getName(), (String) null);
            String cdcColumn = null;
            for (ColumnDescriptor cd : srcCols) {
                // A column matches when its name equals settings.cdcColumn and it is either
                // flagged as a capture column or cdcColumnMode is 1, which accepts any column by
                // name alone; the first match ends the search.
                if ((cd.isCdcColumn() || settings.cdcColumnMode == 1) && Strings.areEqual(cd.getName(), settings.cdcColumn)) {
                    cdcColumn = cd.getName();
                    break;
                }
            }
            
            // With no matching column, the exception is thrown before any copy call, so no rows
            // move.
            if (cdcColumn == null) {
                throw new ColumnException("[CDC Destination]", "Cannot find the column: " + settings.cdcColumn);
            }
            
            if (settings.snapshot) {
                db.copySnapshot(src, srcCols, cdcColumn, dst, settings);
            }
            else {
                // The initial copy is called first and the incremental copy second, both with the
                // same source columns and capture column.
                db.copyInitial(src, srcCols, cdcColumn, dst, settings);
                db.copyIncremental(src, srcCols, cdcColumn, dst, settings);
            }
        }
        else {
            if (settings.snapshot) {
                db.copySnapshot(src, dst, settings);
            }
            else {
                db.copyInitial(src, dst, settings);
                db.copyIncremental(src, dst, settings);
            }
        }
    }
}

package BellaNo;

/**
 * shouldCopy always returns true, so every table handed to this task is copied.
 */
class CdcCopyTask extends CopyTask {
    
    public CdcCopyTask(Context ctx, ConnectionHolder ch, int origin) {
        super(ctx, ch, origin);
    }
    
    @Override
    protected boolean shouldCopy(CopySettings dd) throws Exception {
        return true;
    }
    
    @Override
    protected void copyRows(TableName src, TableName dst, CopySettings dd) throws Exception {
        if (dd.cdcEnabled) {
            ColumnDescriptor[] srcCols = db.getColumns(src.getCatalog(), src.getSchema(), src.getName(), (String) null);
            String srcVbofCol = null;
            for (ColumnDescriptor cd : srcCols) {
                // The first column whose name equals cdcColumn wins. With cdcColumnMode 1 any
                // column with that name qualifies; otherwise the column must also report
                // isCdcColumn().
                if ((cd.isCdcColumn() || dd.cdcColumnMode == 1) && Strings.areEqual(cd.getName(), dd.cdcColumn)) {
                    srcVbofCol = cd.getName();
                    break;
                }
            }
            
            // When CDC is enabled, a missing CDC column stops the copy before any rows are moved.
            if (srcVbofCol == null) {
                throw new ColumnException("[CDC Destination]", "Cannot find the column: " + dd.cdcColumn);
            }
            
            if (dd.snapshot) {
                db.copySnapshot(src, srcCols, srcVbofCol, dst, dd);
            }
            else {
                // In non-snapshot mode the initial copy always runs before the incremental copy.
                db.copyInitial(src, srcCols, srcVbofCol, dst, dd);
                db.copyIncremental(src, srcCols, srcVbofCol, dst, dd);
            }
        }
        else {
            if (dd.snapshot) {
                db.copySnapshot(src, dst, dd);
            }
            else {
                db.copyInitial(src, dst, dd);
                db.copyIncremental(src, dst, dd);
            }
        }
    }
}

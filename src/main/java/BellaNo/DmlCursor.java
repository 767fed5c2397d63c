package BellaNo;

/**
 * A cursor for INSERT, UPDATE or DELETE, holding what the data source read about the target table.
 */
class DmlCursor extends PassThroughCursor {
    private final DatabricksDataContext.TableInfo tableInfo;

    DmlCursor(ConnectionInfo info, SqlCommand command, DatabricksDataContext.TableInfo tableInfo) {
        super(info, command);
        this.tableInfo = tableInfo;
    }

    public DatabricksDataContext.TableInfo getTableInfo() {
        return tableInfo;
    }
}

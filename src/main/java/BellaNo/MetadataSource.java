package BellaNo;

/**
 * A metadata source kept under a name.
 */
public interface MetadataSource {
    /** Columns of the tables matching the names; a source without column metadata has none to give. */
    default ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
        throw new UnsupportedOperationException("No column metadata.");
    }
}

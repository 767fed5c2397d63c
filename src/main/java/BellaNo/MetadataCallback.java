/*
 * Callback that receives catalog metadata events: catalogs, columns, indexes, primary keys,
 * procedures, functions, function columns and sequences.
 */
package BellaNo;

public interface MetadataCallback {
    void onCatalog(int port, String catalog);

    void onColumn(int port, String catalog, int columnId, String columnName, String columnDataType, String remarks, String defaultValue, boolean parameterType,
            byte[] length, String tableName, int reference);

    void onIndex(String catalog, int reference, int columnId, String columnName);

    void onPrimaryKey(String catalog, int size, int port, String message);

    void onProcedure(String catalog, int size, String message);

    /**
     * onFunction and onFunctionColumn take identical parameter lists.
     */
    void onFunction(String catalog, int size, byte[] port, String message, String columnName, String columnDataType, boolean[] remarks);

    void onFunctionColumn(String catalog, int size, byte[] port, String message, String columnName, String columnDataType, boolean[] remarks);

    void onSequence(String catalog, int size, String message);
}

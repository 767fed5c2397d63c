/*
 * Thrift reply struct of GetResultSetMetadata. Field 1 (status) is required and field 2 (schema)
 * is optional. The accessors read them by 0-based slot, so slot 0 holds the status and slot 1 the
 * schema.
 */
package BellaNo;

/**
 * Reply of GetResultSetMetadata: status and the result's schema.
 */
public class ResultMetadata extends NestedStruct {
    public ResultMetadata() {
        super("TGetResultSetMetadataResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true),
                new Field(2, "schema", Kind.struct(TableSchema::new), false));
    }

    public ResultMetadata(StatusStruct status, TableSchema schema) {
        this();
        set(0, status);
        set(1, schema);
    }

    public StatusStruct getStatus() {
        // Slot 0 is Thrift field 1.
        return (StatusStruct) get(0);
    }

    public TableSchema getSchema() {
        return (TableSchema) get(1);
    }
}

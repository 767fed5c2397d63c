/*
 * Holds up to four nested result structs that a response can carry directly. Three of them are
 * exposed through typed getters that cast what the NestedStruct base stores.
 */
package BellaNo;

/**
 * Results a call returns at once instead of through later calls.
 */
public class TDirectResults extends NestedStruct {
    public TDirectResults() {
        // The struct goes on the wire as "TSparkDirectResults", and the false flag marks all four
        // fields as not required.
        super("TSparkDirectResults",
                new Field(4, "closeOperation", Kind.struct(CloseOperationResponse::new), false),
                new Field(1, "operationStatus", Kind.struct(OperationStatus::new), false),
                new Field(2, "resultSetMetadata", Kind.struct(ResultMetadata::new), false),
                new Field(3, "resultSet", Kind.struct(FetchResults::new), false));
    }

    public OperationStatus getOperationStatus() {
        return (OperationStatus) get(1);
    }

    public ResultMetadata getResultSetMetadata() {
        return (ResultMetadata) get(2);
    }

    public FetchResults getResultSet() {
        return (FetchResults) get(3);
    }
}

package BellaNo;

/**
 * Results a call returns at once instead of through later calls.
 */
public class TDirectResults extends NestedStruct {
    public TDirectResults() {
        super("TSparkDirectResults",
                new Field(4, "closeOperation", Kind.struct(CloseOperationResponse::new), false));
    }
}

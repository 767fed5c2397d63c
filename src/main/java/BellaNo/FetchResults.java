/*
 * Describes the TFetchResultsResp struct, whose status is required while hasMoreRows and results
 * are optional. Accessors use positions 0 to 2 in declaration order, not the wire ids.
 */
package BellaNo;

/**
 * Reply of FetchResults: status, whether more rows follow, and the rows.
 */
public class FetchResults extends NestedStruct {
    public FetchResults() {
        super("TFetchResultsResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true),
                new Field(2, "hasMoreRows", Kind.BOOL, false),
                new Field(3, "results", Kind.struct(ResultPage::new), false));
    }

    public FetchResults(StatusStruct status, boolean hasMoreRows, ResultPage results) {
        this();
        set(0, status);
        set(1, hasMoreRows);
        set(2, results);
    }

    public StatusStruct getStatus() {
        return (StatusStruct) get(0);
    }

    /**
     * An absent hasMoreRows reads as false, since only Boolean.TRUE matches.
     */
    public boolean hasMoreRows() {
        return Boolean.TRUE.equals(get(1));
    }

    public ResultPage getResults() {
        return (ResultPage) get(2);
    }
}

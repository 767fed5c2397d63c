package BellaNo;

/** An index row of the index listing; the data sources here list none. */
public class IndexInfo {
}

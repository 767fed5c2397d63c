package BellaNo;

/**
 * Reply of GetColumns.
 */
public class GetColumnsResponse extends MetadataResponse {
}

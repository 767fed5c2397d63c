package BellaNo;

/**
 * Reply of GetTables.
 */
public class GetTablesResponse extends MetadataResponse {
}

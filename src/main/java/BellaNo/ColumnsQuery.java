package BellaNo;

/** A request for the columns of the tables matching a name, from a metadata source. */
abstract class ColumnsQuery {
	protected String catalog;
	protected String tableName;
	protected MetadataSource source;
}

package BellaNo;

/**
 * Callbacks for catalog metadata events. Most methods take the database name first;
 * notifyColumnEvent takes the table name first instead.
 */
public interface CatalogEventListener extends MetadataListener {

	public void notifyCatalogEvent(String dbname, int version, String dateOf);

	public void notifySchemaEvent(String dbname, int version, String dateOf, String charset);

	public void notifyIndexEvent(String dbname, int version, String dateOf);

	public void notifyProcedureEvent(String dbname, String user, String procedure, String[] fields);

	public void notifyTableEvent(String dbname, String user, String table, boolean replace, int[] types, String[] fields);

	/**
	 * The first argument here is a table name, not a database name.
	 */
	public void notifyColumnEvent(String table, String user, boolean replace, int[] types, String[] fields);

	public void notifyForeignKeyEvent(String dbname, String table, String user, boolean replace, String[] fields, String[] names, int[] precisions, String[] attributes);

	public void notifyPrivilegeEvent(String dbname, String table, boolean replace, int[] types, String[] fields);

	public void notifyFunctionEvent(String dbname, String table, boolean replace, int[] types, String[] fields);

	/**
	 * The version is a long here, unlike the int version of notifyCatalogEvent, and dateOf is an
	 * array.
	 */
	public void notifyStatisticsEvent(String dbname, String table, long version, boolean replace, String[] fields, int[] types, String[] dateOf);

	public void notifyKeyEvent(String dbname, String member, boolean replace, String[] fields, int[] types, String[] format);

	public void notifyUniqueEvent(String dbname, String member, boolean replace, String[] fields, int[] types, String[] format);

	public void notifyViewEvent(String dbname, String table, String user, boolean replace, int[] types, String[] fields);

	public void notifyRowIdEvent(String dbname, String member, long time, boolean replace, boolean optional, boolean state, String[] fields, int[] types, String[] format);

	public void notifyTypeEvent(String dbname, String member, int version, String user, String plan, String[] fields, String[] types, boolean[] optional);

	/**
	 * notifyStart and notifyEnd are linked only by the token value passed to each.
	 */
	public void notifyStart(String token);

	public void notifyEnd(String token);

	public void notifyFlags(String dbname, int correlation, boolean[] flags);

	public void notifyStatus(String dbname, String member, int code);

	public void notifyData(String dbname, String member, int type, long id, byte[] data);

	public void notifyMessage(String dbname, String member, int code, int severity, String text);
}

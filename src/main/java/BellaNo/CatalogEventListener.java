/*
 * Declares the callbacks a listener receives for catalog changes, adding to what MetadataListener
 * declares. Each method returns void, so the caller gets nothing back from the listener. Most take
 * a database name first, then a member, table or user name, with optional parallel arrays of field
 * names, type codes and formats.
 */
package BellaNo;

/**
 * The events FtpServer relays to its target; each method takes the connection id first.
 */
public interface CatalogEventListener extends MetadataListener {

	public void notifyCatalogEvent(String dbname, int version, String dateOf);

	public void notifySchemaEvent(String dbname, int version, String dateOf, String charset);

	public void notifyIndexEvent(String dbname, int version, String dateOf);

	public void notifyProcedureEvent(String dbname, String user, String procedure, String[] fields);

	/**
	 * The replace flag and the types and fields arrays recur across the table, column, key, unique
	 * and view events.
	 */
	public void notifyTableEvent(String dbname, String user, String table, boolean replace, int[] types, String[] fields);

	/**
	 * Unlike its neighbours, this event has no database name; its first argument is the table.
	 */
	public void notifyColumnEvent(String table, String user, boolean replace, int[] types, String[] fields);

	public void notifyForeignKeyEvent(String dbname, String table, String user, boolean replace, String[] fields, String[] names, int[] precisions, String[] attributes);

	public void notifyPrivilegeEvent(String dbname, String table, long size, boolean replace, String[] fields, int[] types, String[] format);

	public void notifyFunctionEvent(String dbname, String table, boolean replace, String[] fields, int[] types, String[] format);

	public void notifyStatisticsEvent(String dbname, String table, boolean replace, String[] fields, int[] types, String[] format);

	public void notifyKeyEvent(String dbname, String member, String user, boolean replace, int[] types, String[] fields);

	public void notifyUniqueEvent(String dbname, String member, boolean replace, int[] types, String[] fields);

	public void notifyViewEvent(String dbname, String table, boolean replace, int[] types, String[] fields);

	public void notifyRowIdEvent(String dbname, String member, long time, boolean replace, boolean optional, boolean state, String[] fields, int[] types, String[] format);

	public void notifyTypeEvent(String dbname, String member, int version, String user, String plan, String[] fields, String[] types, boolean[] optional);

	/**
	 * notifyStart and notifyEnd carry only a token string and no database name.
	 */
	public void notifyStart(String token);

	public void notifyEnd(String token);

	public void notifyFlags(String dbname, int correlation, boolean[] flags);

	public void notifyCount(String dbname, String member, int code);

	/**
	 * The only event that carries raw bytes, with a numeric type and a long id beside them.
	 */
	public void notifyBlob(String dbname, String member, int type, long id, byte[] data);

	public void notifyDetail(String dbname, String member, int code, int severity, String text);
}

/*
 * Declares runTask with no result, and executeWith, which returns an Object for a
 * ConnectionOption.
 */
package BellaNo;

public interface TaskRunner {
	public void runTask();
	public Object executeWith(ConnectionOption task);
}

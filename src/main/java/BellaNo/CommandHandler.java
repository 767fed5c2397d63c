/*
 * Implementations act on one command string and may throw any exception.
 */
package BellaNo;

public interface CommandHandler {
	void handleCommand(String command) throws Exception;
}

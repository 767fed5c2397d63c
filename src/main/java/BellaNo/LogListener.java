package BellaNo;

/**
 * A component's log callbacks; the same as a MessageHandler.
 */
public interface LogListener extends MessageHandler {
}

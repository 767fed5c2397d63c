package BellaNo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A connection's state holder and log sink. Members are default methods, since implementers
 * override only the ones they need. Log levels: 1 error, 2 warning, 3 info, 4 and up detail.
 */
public interface ConnectionHolder {

    /** Whether the connection behind this holder is open. */
    default boolean isOpen() {
        return true;
    }

    default ConnectionStates.State getState() {
        return null;
    }

    default boolean isReady() {
        return isOpen();
    }

    /** The object calls on this connection synchronize on. */
    default Object getLock() {
        return this;
    }

    default boolean isLoggable(int level, String category) {
        return Logger.getLogger("BellaNo." + category).isLoggable(toLevel(level));
    }

    /** Logs format with its {0}-style arguments filled in. */
    default void log(int level, String category, String format, Object... args) {
        Logger logger = Logger.getLogger("BellaNo." + category);
        if (logger.isLoggable(toLevel(level)))
            logger.log(toLevel(level), args.length == 0 ? format : ErrorMessages.format(format, args));
    }

    default void log(int level, String category, Throwable error) {
        Logger.getLogger("BellaNo." + category).log(toLevel(level), CipherException.messageOf(error), error);
    }

    default void reportError(int code, String category, String message) {
        log(1, category, "[{0}] {1}", code, message);
    }

    private static Level toLevel(int level) {
        return level <= 1 ? Level.SEVERE : level == 2 ? Level.WARNING : level == 3 ? Level.INFO : Level.FINE;
    }
}

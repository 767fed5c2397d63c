package BellaNo;

import java.sql.SQLException;

/**
 * Errors of a data source: the message with its {0}-style arguments filled in, after the source's name.
 */
final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static Exception create(Object source, String format, Object[] args) {
        String message = Strings.format(format, args);
        return new SQLException(source == null ? message : "[" + source + "] " + message);
    }
}

package BellaNo;

import java.text.MessageFormat;

/** Builds ColumnExceptions from message patterns with {0}-style arguments. */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    /** A ColumnException with the given code; args, when any, fill message's placeholders. */
    public static ColumnException create(String code, String message, Object[] args) {
        return new ColumnException(code, args == null || args.length == 0 ? message : format(message, args));
    }

    public static String format(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }
}

package BellaNo;

import java.text.MessageFormat;

/**
 * Builds errors from message patterns ({0}, {1}, ...).
 */
public class ErrorMessages {

    public static CastException createException(String property, String pattern, Object[] args) {
        return new CastException(property, MessageFormat.format(pattern, args));
    }

    /** The pattern with {0}, {1}, ... filled in. */
    public static String format(String pattern, Object... args) {
        return Strings.format(localize(pattern), args);
    }

    /** An error of the given source with the filled-in pattern. */
    public static Exception format(String source, String pattern, Object[] args) {
        return new ColumnException(source, format(pattern, args));
    }

    public static Exception create(String source, String pattern, Object[] args) {
        return format(source, pattern, args);
    }

    public static String localize(String text) {
        return Messages.localize(text);
    }
}

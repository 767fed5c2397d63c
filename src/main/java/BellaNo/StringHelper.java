package BellaNo;

/**
 * Another name for Strings.
 */
public class StringHelper extends Strings {

    /** The throwable's message, or its class name when it has none. */
    public static String getMessage(Throwable t) {
        return errorMessage(t);
    }
}

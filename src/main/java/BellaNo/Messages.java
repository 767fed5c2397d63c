package BellaNo;

/**
 * User-facing message texts. Only the default language exists, so a text is its own translation.
 */
public class Messages {

    /** Log category of TLS certificate validation. */
    public static final String SSL = "SSL";
    public static final String SSL_VALIDATION_CONFIG_ERROR = "SSL_VALIDATION_CONFIG_ERROR";

    public static String get(String text) {
        return text;
    }

    /** Log category of warnings. */
    public static final String WARNING = "Warning";

    public static String localize(String text) {
        return get(text);
    }
}

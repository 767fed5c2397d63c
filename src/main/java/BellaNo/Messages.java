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

    /** A warning that some schema changes are turned off; {0} takes the detail. */
    public static final Text ALTER_RESTRICTED = new Text("Schema changes are restricted on this data source: {0}");

    /** Log category of table backup and restore. */
    public static final Source BACKUP_SOURCE = new Source("Backup");

    /** A log category that can name the data source it is about. */
    public static final class Source {
        private final String category;

        Source(String category) {
            this.category = category;
        }

        public String forName(String name) {
            return name == null ? category : category + " " + name;
        }
    }

    /** A message text in the default language. */
    public static final class Text {
        private final String text;

        Text(String text) {
            this.text = text;
        }

        /** The text for the locale; every locale gets the default language. */
        public String format(java.util.Locale locale) {
            return text;
        }
    }
}

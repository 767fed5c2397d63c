package BellaNo;

/**
 * A connection property is missing or invalid.
 */
public class ConfigurationException extends ColumnException {
    public ConfigurationException(String source, String message) {
        super(source, message);
    }
}

package BellaNo;

/**
 * Constant texts of SQL results.
 */
final class SqlConstants {
    /** The text that stands for a null value in text rows. */
    static final String NULL_TEXT = "NULL";

    private SqlConstants() {
    }
}

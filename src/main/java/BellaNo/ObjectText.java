package BellaNo;

/**
 * Text form of a value; null stays null.
 */
public class ObjectText {
    public static String toText(Object value) {
        return value == null ? null : value.toString();
    }
}

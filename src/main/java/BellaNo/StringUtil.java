package BellaNo;

/**
 * Another name for Strings.
 */
public class StringUtil extends Strings {
}

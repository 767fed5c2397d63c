package BellaNo;

/**
 * Another name for Strings.
 */
public class StringUtils extends Strings {
}

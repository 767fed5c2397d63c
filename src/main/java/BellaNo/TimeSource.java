package BellaNo;

/**
 * A metadata source kept under a name.
 */
public interface TimeSource {
}

package BellaNo;

/**
 * Common supertype of the component listener interfaces.
 */
public interface BaseListener {
}

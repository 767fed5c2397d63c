package BellaNo;

/**
 * Common supertype of the event listener interfaces.
 */
public interface EventSource {
}

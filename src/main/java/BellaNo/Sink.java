package BellaNo;

/**
 * Common supertype of the result sinks.
 */
public interface Sink {
}

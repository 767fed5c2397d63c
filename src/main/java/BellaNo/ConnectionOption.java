package BellaNo;

/**
 * Named connection options.
 */
public enum ConnectionOption {
}

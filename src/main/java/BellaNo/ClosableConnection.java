package BellaNo;

/**
 * A stream whose live state isConnected reports; a handle asks it whether it is still open.
 */
public abstract class ClosableConnection extends AbstractStream {
}

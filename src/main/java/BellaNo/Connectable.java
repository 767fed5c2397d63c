package BellaNo;

/**
 * Receives the bytes a connection reads from its peer.
 */
public interface Connectable {
    boolean onData(byte[] buffer, int offset, int length) throws Exception;
}

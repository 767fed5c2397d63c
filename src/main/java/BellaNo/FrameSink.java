package BellaNo;

/**
 * Receives the payload chunks of a framed reply and the errors of the exchange.
 */
public interface FrameSink extends ErrorListener {
    void onFrame(byte[] data, int connectionId, String serverId);
}

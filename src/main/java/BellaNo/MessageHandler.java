package BellaNo;

/**
 * Receives status lines and named data of a running operation.
 */
public interface MessageHandler {
    void onStatus(int code, String message);

    void onData(String name, byte[] data);
}

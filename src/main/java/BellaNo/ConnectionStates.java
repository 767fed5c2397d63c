package BellaNo;

/**
 * States of a data source's connection.
 */
public final class ConnectionStates {
    private ConnectionStates() {
    }

    public enum State {
        OPEN, CLOSED
    }
}

package BellaNo;

/**
 * State of an operation on the server; the value is the wire value.
 */
public enum OperationState {
    INITIALIZED_STATE, RUNNING_STATE, FINISHED_STATE, CANCELED_STATE, CLOSED_STATE, ERROR_STATE, UKNOWN_STATE,
    PENDING_STATE, TIMEDOUT_STATE;

    public int getValue() {
        return ordinal();
    }

    /** An unknown value yields null. */
    public static OperationState findByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}

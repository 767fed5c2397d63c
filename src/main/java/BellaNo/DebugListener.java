package BellaNo;

/**
 * Receives the calls DebugLog traces.
 */
interface DebugListener {
    void log(String functionName, Object[] params);
}

package BellaNo;

/**
 * Parameters for running a prepared command.
 */
class ExecuteOptions extends java.util.ArrayList<NamedValue> {
}

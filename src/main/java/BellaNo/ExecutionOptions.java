package BellaNo;

/**
 * Parameters for running a command through Context.executeCursor.
 */
class ExecutionOptions extends ExecuteOptions {
}

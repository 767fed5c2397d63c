package BellaNo;

/**
 * Parameters for running a prepared command.
 */
class ExecuteOptions {
}

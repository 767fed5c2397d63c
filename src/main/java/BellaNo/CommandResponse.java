package BellaNo;

/** A reply that carries a statement's outcome: an OK or a result set. */
abstract class CommandResponse extends CommandResult {
}

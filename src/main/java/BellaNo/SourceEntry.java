package BellaNo;

/**
 * An entry a ClassSource holds under a name.
 */
class SourceEntry {
}

package BellaNo;

/**
 * The settings a ClassSource is made with.
 */
class SourceConfig {
}

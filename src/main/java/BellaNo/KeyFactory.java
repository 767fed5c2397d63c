package BellaNo;

/**
 * Made by a BaseProperties component for its own use.
 */
class KeyFactory {
}

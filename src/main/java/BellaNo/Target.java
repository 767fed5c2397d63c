package BellaNo;

/**
 * What a command handler acts on.
 */
public interface Target {
}

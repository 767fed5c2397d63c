package BellaNo;

/**
 * Describes a value of a chain node.
 */
public interface Descriptor {
}

package BellaNo;

/**
 * Common supertype of the metadata listener interfaces.
 */
public interface MetadataListener {
}

package BellaNo;

/**
 * Base of the NetFileHelper implementations.
 */
public abstract class AbstractNetFileHelper implements NetFileHelper {
}

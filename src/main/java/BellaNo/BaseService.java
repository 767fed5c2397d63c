package BellaNo;

/**
 * Common supertype of the service accessor interfaces.
 */
public interface BaseService {
}

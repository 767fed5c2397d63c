package BellaNo;

/**
 * Address data of one service endpoint.
 */
public class EndpointEntry {
}

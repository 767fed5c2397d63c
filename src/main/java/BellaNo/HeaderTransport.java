package BellaNo;

/**
 * A transport that sends HTTP headers with each request.
 */
public interface HeaderTransport {
    void setHeader(String name, String value);
}

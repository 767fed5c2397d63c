package BellaNo;

/**
 * Status of the last HTTP reply; an error status gives an HttpStatusException carrying the code.
 */
public class HttpResponseInfo {
    private final int status;
    private final String body;

    public HttpResponseInfo(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** null for a 2xx status. */
    public Exception getError() {
        if (status >= 200 && status < 300) {
            return null;
        }
        return new HttpStatusException(String.valueOf(status), "HTTP " + status + (body == null || body.isEmpty() ? "" : ": " + body));
    }
}

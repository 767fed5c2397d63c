package BellaNo;

/** An AWS region: id (us-east-1), display name, and the domain and top-level domain of its hosts. */
public class AwsRegion {
    private final String id;
    private final String name;
    private final String domain;
    private final String tld;

    public AwsRegion(String id, String name, String domain, String tld) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.tld = tld;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The region's S3 host, for example s3.us-east-1.amazonaws.com. */
    public String getEndpoint() {
        return "s3." + id + "." + domain + "." + tld;
    }
}

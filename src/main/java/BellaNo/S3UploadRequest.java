package BellaNo;

/** Where an S3 upload goes: access key pair, bucket, region id, folder and object name. */
public class S3UploadRequest {
    public String accessKey;
    public String secretKey;
    public String bucket;
    public String region;
    public String folder;
    public String fileName;
}

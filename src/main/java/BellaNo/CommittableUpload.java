package BellaNo;

/** An upload sent in parts that must be committed once every part has arrived. */
public interface CommittableUpload {
    void complete() throws Exception;
}

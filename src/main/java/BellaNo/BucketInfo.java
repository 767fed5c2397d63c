/*
 * Holds one bucket's name and id, as listBuckets fills them from the bucketName and bucketId
 * members of a listing.
 */
package BellaNo;

/**
 * One bucket of a BucketStore listing.
 */
class BucketInfo {
    private final String name;
    private final String id;

    BucketInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}

package BellaNo;

/**
 * One file of a BucketStore listing. The state is "upload" for a stored file, "start" for an
 * unfinished upload and "folder" for a folder of a delimited listing.
 */
class ListedItem {
    private final String name;
    private final String id;
    private final String state;

    ListedItem(String name, String id, String state) {
        this.name = name;
        this.id = id;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }
}

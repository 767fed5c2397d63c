package BellaNo;

/**
 * An ArchiveListener that is also told of each received MIME part as it is saved.
 */
public interface EntryListener extends ArchiveListener {
    void onPart(String file, String type, boolean noName, boolean nameChanged, boolean renamed);
}

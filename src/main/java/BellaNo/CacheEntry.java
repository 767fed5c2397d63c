package BellaNo;

/**
 * A shared cache slot with its count and normalised key.
 */
class CacheEntry {
    int count;
    final String key;

    CacheEntry(int count, String key) {
        this.count = count;
        this.key = key;
    }
}

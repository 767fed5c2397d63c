/*
 * Hands out one shared CacheEntry per normalized key, creating and storing an entry built with 0
 * on first request, so every holder whose key normalizes alike gets the same entry object.
 */
package BellaNo;

import java.util.Hashtable;

class CachedObjectHolder {
   /**
    * Static, so entries outlive holders and are shared by all instances; Hashtable rejects null
    * keys and values.
    */
   private static Hashtable<String, CacheEntry> cache = new Hashtable();
   protected String key;
   protected ConnectionHolder context;

   public CachedObjectHolder(String key, ConnectionHolder context) {
      this.key = key;
      this.context = context;
   }

   protected CacheEntry getCachedObject() {
      String normalizedKey = Strings.normalize(this.key, true);
      CacheEntry entry;
      if (cache.containsKey(normalizedKey)) {
         entry = cache.get(normalizedKey);
      } else {
         entry = new CacheEntry(0, normalizedKey);
         cache.put(normalizedKey, entry);
      }

      return entry;
   }
}

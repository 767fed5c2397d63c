/*
 * Stores MetadataSource values under names in a list, where setEntry uses findEntry to overwrite a
 * matching entry or else append a new one.
 */
package BellaNo;

import java.util.ArrayList;

/**
 * Keeps named entries; setting an existing name replaces its value.
 */
final class EntryRegistry {
  public final ArrayList<RegistryEntry> entries=new ArrayList<RegistryEntry>();;
 
  
  /**
   * Returns the first entry whose name matches by StringUtil.textEquals, or null when none does.
   */
  public synchronized RegistryEntry findEntry(String name) {
    for(RegistryEntry entry: entries) {
      if ( StringUtil.textEquals(name, entry.name ) ) {
        return entry;
      }
    }
    return null;
  }

  
  /**
   * The lookup and the append run under one lock, so two concurrent calls with the same name
   * cannot add duplicates.
   */
  public synchronized void setEntry(String name, MetadataSource entry) {
    RegistryEntry registryEntry = findEntry(name);
    if ( registryEntry != null ) {
      registryEntry.value=entry;
    } else {
      registryEntry=new RegistryEntry();
      registryEntry.name=name;
      registryEntry.value=entry;
      entries.add(registryEntry);
    }
  }
}

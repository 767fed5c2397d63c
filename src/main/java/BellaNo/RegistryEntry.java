package BellaNo;

/**
 * One named entry of an EntryRegistry.
 */
class RegistryEntry {
  public String name;
  public MetadataSource value;
}

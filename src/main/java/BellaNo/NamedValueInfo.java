/*
 * Wraps a fixed string as a ChainList node with type code 2 and an empty suffix.
 */
package BellaNo;

class NamedValueInfo extends ChainList {
  public String value = "";
  
  public NamedValueInfo(String val) {
    value = val;
  }
  
  @Override
  public String getValue() {
    return value;
  }
  
  @Override
  public String getSuffix() {
    return "";
  }
  
  @Override
  public int getTypeCode() {
    return 2;
  }
  
  @Override
  public Descriptor getDescriptor() {
    // The context must be a DescriptorContext or null, and a null context gives a null descriptor.
    DescriptorContext context = (DescriptorContext) getContext();
    return context != null ? context.resolveDescriptor() : null;
  }
}

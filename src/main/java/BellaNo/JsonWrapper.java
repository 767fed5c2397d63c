/*
 * Reads one value of a binary JSON document on demand. A wrapper either holds a scalar (long,
 * double or bare kind) or points into a ByteReader for a string, opaque blob, object or array.
 * getKey and getElement compute entry positions from the header, key-entry and value-entry sizes
 * for the narrow or wide layout. They resolve offsets relative to the base offset stored in the
 * shared static JsonLayout.baseOffsets at JsonLayout.depth, so that entry must be set for the
 * current nesting level before either method is called. getElement also inserts a nested
 * container's base offset at depth+1.
 */
package BellaNo;

class JsonWrapper{
  private ValueKind valueType;
  private ByteReader source;
  private long longValue;
  private double doubleValue;
  private int count;
  private int length;
  private int opaqueType;
  private boolean wide;
  /**
   * Container constructor: aCount is the number of entries, and isWide selects the entry sizes
   * used by keyOffset and valueOffset.
   */
  protected JsonWrapper(ValueKind aValueType,ByteReader aSource,int aLength,int aCount,boolean isWide){
    valueType=aValueType;
    source=aSource;
    length=aLength;
    count=aCount;
    wide=isWide;
  }
  protected JsonWrapper(int aOpaqueType,ByteReader aSource,int aLength){
    valueType=ValueKind.OPAQUE;
    opaqueType=aOpaqueType;
    source=aSource;
    length=aLength;
  }
  protected JsonWrapper(ByteReader aSource,int aLength){
    valueType=ValueKind.STRING;
    source=aSource;
    length=aLength;
  }
  protected JsonWrapper(ValueKind aValueType,long aLongValue){
    valueType=aValueType;
    longValue=aLongValue;
  }
  protected JsonWrapper(double aDoubleValue){
    valueType=ValueKind.DOUBLE;
    doubleValue=aDoubleValue;
  }
  protected JsonWrapper(ValueKind aValueType){
    valueType=aValueType;
  }
  protected ValueKind getType(){
    return valueType;
  }
  protected int getOpaqueType(){
    return opaqueType;
  }
  protected ByteReader getSource(){
    // Returns null for every kind except string and opaque, even when a container was built with a
    // source.
    if(valueType!=ValueKind.STRING && valueType!=ValueKind.OPAQUE) return null;
    return source;
  }
  protected double getDouble(){
    return doubleValue;
  }
  protected long getLongValue(){
    return longValue;
  }
  protected int getLength(){
    return length;
  }
  /**
   * Reads the same field as getLongValue.
   */
  protected long getLongBits(){
    return longValue;
  }
  protected int getCount(){
    return count;
  }
  protected JsonWrapper getElement(int index) throws Exception {
    // count bounds the index, so every call on an empty container throws.
    if(index>=count){
      throw new Exception("JSON wrapper: Invalid index: "+index+". Index must be within the range of: "+count+".");
    }
    final int itsValueSize=JsonLayout.valueEntrySize(wide);
    final int startOfValues=valueOffset(index);
    // Entry positions are relative to the container start, so the current base offset is added
    // before seeking.
    int itsOffset=JsonLayout.baseOffsets.get(JsonLayout.depth);
    source.setPosition(itsOffset+startOfValues);
    byte aValueType=source.readSignedByte();
    // A value stored inside the entry itself is decoded from the itsValueSize - 1 bytes after the
    // type byte.
    if(isInlineType(aValueType, wide)){
      return JsonLayout.readInlineValue(aValueType,source,itsValueSize-1);
    }else{
      itsOffset=JsonLayout.readOffset(source, wide);
      // Types 0 to 3 are the kinds isInlineType stores by offset; their absolute start is inserted
      // at index depth+1 for later reads inside them.
      if(aValueType == 0 || aValueType == 1 || aValueType == 2 || aValueType == 3){
        JsonLayout.baseOffsets.add(JsonLayout.depth+1, JsonLayout.baseOffsets.get(JsonLayout.depth) + itsOffset);
      }
      // The offset may not exceed length and must point past the end of the value entry just read.
      if(length<itsOffset || itsOffset<startOfValues+itsValueSize) throw new Exception("JSON wrapper: Invalid value offset: "+itsOffset+". Offset must be within a valid range.");
      source.setPosition(JsonLayout.baseOffsets.get(JsonLayout.depth));
      // The nested value gets its own ByteReader over the shared buffer, starting at base plus
      // offset and spanning length - itsOffset bytes.
      return JsonLayout.readValue(aValueType,new ByteReader(source.getBuffer(), JsonLayout.baseOffsets.get(JsonLayout.depth) + itsOffset, length-itsOffset),length-itsOffset);
    }
  }
  protected JsonWrapper getKey(int index) throws Exception {
    if(index>=count){
      throw new Exception("JSON wrapper: Invalid index: "+index+". Index must be within the range of: "+count+".");
    }
    int keyOffsetSize = JsonLayout.headerFieldSize(wide);
    final int keyLengthSize=JsonLayout.keyEntrySize(wide);
    final int valueTypeSize=JsonLayout.valueEntrySize(wide);
    final int startOfKeys=keyOffset(index);
    int itsOffset=JsonLayout.baseOffsets.get(JsonLayout.depth);
    source.setPosition(itsOffset+startOfKeys);
    itsOffset=JsonLayout.readOffset(source, wide);
    int keyLen=source.readUnsignedShortLE();
    // A key must start after the key entries from this index on and after all value entries, and
    // must end within length. For index 1 of 3 keys, that means at or after startOfKeys plus 2 key
    // entries plus 3 value entries.
    if(itsOffset<startOfKeys+((count-index)*keyLengthSize)+(count*valueTypeSize) || length<itsOffset+keyLen ) throw new Exception("JSON wrapper: Invalid key offset or length during key extraction.");
    source.setPosition(JsonLayout.baseOffsets.get(JsonLayout.depth));
    ByteReader itsKeySource=new ByteReader(source.getBuffer(), JsonLayout.baseOffsets.get(JsonLayout.depth) + itsOffset, keyLen);
    // Keys come back as STRING wrappers over exactly keyLen bytes.
    return new JsonWrapper(itsKeySource,keyLen);
  }
  private int keyOffset(final int index){
    // Key entries begin after two header fields; index 2 lies two key entries past that point.
    return 2 * JsonLayout.headerFieldSize(wide) + ((JsonLayout.keyEntrySize(wide)) * index);
  }
  private int valueOffset(final int index){
    int offs = 2 * JsonLayout.headerFieldSize(wide);
    // In an object the value entries follow all count key entries, while an array has no key
    // entries.
    if(valueType == ValueKind.OBJECT) offs +=count * JsonLayout.keyEntrySize(wide);
    return offs + JsonLayout.valueEntrySize(wide) * index;
  }
  /**
   * Types 4 to 6 are always inline, 7 and 8 only in the wide layout, and 0 to 3 and any other type
   * are reached by offset.
   */
  private static boolean isInlineType(final byte aValueType,final boolean isWide){
    switch(aValueType){
      case 0:case 1:case 2:case 3:
          return false;
      case 4:case 5:case 6:
        return true;
      case 7:case 8:
        return isWide;
    }
    return false;
  }
}

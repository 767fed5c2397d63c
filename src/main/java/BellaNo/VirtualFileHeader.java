/*
 * Holds the fields of a virtual file description and converts them to and from two fixed-width
 * record layouts. One is a start record tagged E (writeHeader, parseHeader); the other is a notice
 * record tagged N that adds a creator and a reason (writeNotice, parseNotice). Date and time take
 * 6 bytes each below version 2, and 8 and 10 bytes from version 2 on. Version 3 appends a
 * length-prefixed user data block and an extended data block. Both parse methods reset every field
 * first, so nothing carries over from an earlier record. When writing version 3 without raw data,
 * the extended block is produced by running toHeaderBytes through a MessageBuilder.
 */
package BellaNo;

class VirtualFileHeader {
  private String virtualFileName;
  private String virtualFileDate;
  private String virtualFileTime;
  private String reserved;
  private String destination;
  private String originator;
  private byte[] userData;
  private byte[] extendedData;
  private String creator;
  private String reasonText;
  /**
   * Zero means unset, which is how setReasonCodeIfUnset and toHeaderBytes treat it.
   */
  private int reasonCode;
  /**
   * Starts true after reset. toHeaderBytes includes the creator only when this is true and the
   * reason code is non-zero.
   */
  private boolean useCreator;

  public VirtualFileHeader() {
    this.reset();
  }

  private void reset() {
    this.virtualFileName = "";
    this.virtualFileDate = "";
    this.virtualFileTime = "";
    this.reserved = "";
    this.destination = "";
    this.originator = "";
    this.userData = new byte[0];
    this.extendedData = new byte[0];
    this.creator = "";
    this.reasonText = "";
    this.reasonCode = 0;
    this.useCreator = true;
  }

  public String getVirtualFileName() {
    return this.virtualFileName;
  }

  /**
   * Passes the stored date and time strings, in whichever width the record used, to
   * HeaderSource.formatDateTime.
   */
  public String formatDateTime(String strDateTimeFormat) {
    return HeaderSource.formatDateTime(this.virtualFileDate, this.virtualFileTime, strDateTimeFormat);
  }

  public String getDestination() {
    return this.destination;
  }

  public String getOriginator() {
    return this.originator;
  }

  public byte[] getUserData() {
    return this.userData;
  }

  public String getUserDataString() {
    // An empty block returns "" without calling Codec.
    if (0 == this.userData.length) {
      return "";
    }
    return Codec.bytesToString(this.userData);
  }

  public byte[] getExtendedData() {
    return this.extendedData;
  }

  public String getExtendedDataString() {
    if (0 == this.extendedData.length) {
      return "";
    }
    return Codec.bytesToString(this.extendedData);
  }

  public String getCreator() {
    return this.creator;
  }

  public String getReasonText() {
    return this.reasonText;
  }

  public int getReasonCode() {
    return this.reasonCode;
  }

  public boolean isUseCreator() {
    return this.useCreator;
  }

  public void setReasonTextIfEmpty(String reason) {
    // Null and empty both count as unset, so the first reason given stays until setReasonText
    // overwrites it.
    if (null == this.reasonText || 0 == this.reasonText.length()) {
      this.reasonText = reason;
    }

  }

  public void setReasonText(String reason) {
    this.reasonText = reason;
  }

  public void setReasonCodeIfUnset(int reasonCode) {
    // Only a zero code is replaced; a code that is already set keeps its value.
    if (0 == this.reasonCode) {
      this.reasonCode = reasonCode;
    }

  }

  public void setReasonCode(int reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setUseCreator(boolean bUseCreator) {
    this.useCreator = bUseCreator;
  }

  /**
   * Builds the MessageBuilder input used by writeHeader and writeNotice. It holds the fixed-width
   * fields, the creator only for a non-zero reason code with useCreator on, and then the user data
   * with no length prefix.
   */
  public byte[] toHeaderBytes(int nVersion) {
    HeaderBuffer headerBuffer = new HeaderBuffer(false);
    headerBuffer.appendField(this.virtualFileName, 26, "Virtual File Name");
    if (nVersion >= 2) {
      headerBuffer.appendField(this.virtualFileDate, 8, "Virtual File Date");
      headerBuffer.appendField(this.virtualFileTime, 10, "Virtual File Time");
    } else {
      headerBuffer.appendField(this.virtualFileDate, 6, "Virtual File Date");
      headerBuffer.appendField(this.virtualFileTime, 6, "Virtual File Time");
    }

    headerBuffer.appendField(this.destination, 25, "Destination");
    headerBuffer.appendField(this.originator, 25, "Originator");
    if (0 != this.reasonCode && this.useCreator) {
      headerBuffer.appendField(this.creator, 25, "Creator");
    }

    headerBuffer.appendBytes(this.userData);
    return headerBuffer.toByteArray();
  }

  public void parseHeader(byte[] header, int baseOffset, int nVersion) {
    this.reset();
    // The byte at baseOffset holds the record tag, so the name starts one byte in. From version 2
    // on, the date is at 30 and the time at 38. Below version 2 they are at 36 and 42. Both
    // layouts meet again at 48, followed by destination at 56, originator at 81 and the user data
    // length at 106.
    this.virtualFileName = Codec.readString(header, baseOffset + 1, 26).trim();
    if (nVersion < 2) {
      this.virtualFileDate = Codec.readString(header, baseOffset + 36, 6);
      this.virtualFileTime = Codec.readString(header, baseOffset + 42, 6);
    } else {
      this.virtualFileDate = Codec.readString(header, baseOffset + 30, 8);
      this.virtualFileTime = Codec.readString(header, baseOffset + 38, 10);
    }

    // This is the slot that writeHeader fills with an empty "User Data" field; here it is kept as
    // reserved.
    this.reserved = Codec.readString(header, baseOffset + 48, 8).trim();
    this.destination = Codec.readString(header, baseOffset + 56, 25).trim();
    this.originator = Codec.readString(header, baseOffset + 81, 25).trim();
    // Version 3 appends two length-prefixed blocks: user data, then extended data
    if (nVersion == 3 && header.length > baseOffset + 107) {
      // The guard ensures both length bytes at 106 and 107 exist. Each declared length is then
      // checked before slicing, so a truncated block throws IllegalArgumentException.
      int userDataLength = HeaderBuffer.toLength(header[baseOffset + 106], header[baseOffset + 107]);
      checkRange(header, baseOffset + 108, userDataLength, "user data");
      this.userData = Codec.sliceBytes(header, baseOffset + 108, userDataLength);
      // The extended block starts right after the user data. With 10 bytes of user data, its two
      // length bytes sit at baseOffset + 118 and 119.
      int cxpOffset = baseOffset + 108 + userDataLength;
      checkRange(header, cxpOffset, 2, "extended data");
      int extendedDataLength = HeaderBuffer.toLength(header[cxpOffset], header[cxpOffset + 1]);
      checkRange(header, cxpOffset + 2, extendedDataLength, "extended data");
      this.extendedData = Codec.sliceBytes(header, cxpOffset + 2, extendedDataLength);
    }

  }

  /**
   * Layout matches writeNotice: name 1, date 33, time 41, destination 51, originator 76, creator
   * 101, 2-digit reason code 126, 3-digit text length 128, text 131. Version 1 has date 36 and time
   * 42, and every later field 3 earlier. Non-digit code or length fields throw NumberFormatException.
   */
  public void parseNotice(byte[] notice, int baseOffset, int nVersion) {
    this.reset();
    this.virtualFileName = Codec.readString(notice, baseOffset + 1, 26).trim();
    int shift = 0;
    if (nVersion < 2) {
      this.virtualFileDate = Codec.readString(notice, baseOffset + 36, 6);
      this.virtualFileTime = Codec.readString(notice, baseOffset + 42, 6);
      shift = -3;
    } else {
      this.virtualFileDate = Codec.readString(notice, baseOffset + 33, 8);
      this.virtualFileTime = Codec.readString(notice, baseOffset + 41, 10);
    }
    this.destination = Codec.readString(notice, baseOffset + shift + 51, 25).trim();
    this.originator = Codec.readString(notice, baseOffset + shift + 76, 25).trim();
    this.creator = Codec.readString(notice, baseOffset + shift + 101, 25).trim();
    this.reasonCode = Integer.parseInt(Codec.readString(notice, baseOffset + shift + 126, 2));
    int reasonTextLength = Integer.parseInt(Codec.readString(notice, baseOffset + shift + 128, 3));
    checkRange(notice, baseOffset + shift + 131, reasonTextLength, "reason text");
    this.reasonText = Codec.readString(notice, baseOffset + shift + 131, reasonTextLength);
    // The version 3 blocks follow the reason text and are read only when both user data length
    // bytes are present. shift is 0 here, since it is set only below version 2.
    if (nVersion == 3 && notice.length > baseOffset + 131 + reasonTextLength + 1) {
      int cxpOffset = baseOffset + 131 + reasonTextLength;
      int userDataLength = HeaderBuffer.toLength(notice[cxpOffset], notice[cxpOffset + 1]);
      checkRange(notice, cxpOffset + 2, userDataLength, "user data");
      this.userData = Codec.sliceBytes(notice, cxpOffset + 2, userDataLength);
      cxpOffset += 2 + userDataLength;
      checkRange(notice, cxpOffset, 2, "extended data");
      int extendedDataLength = HeaderBuffer.toLength(notice[cxpOffset], notice[cxpOffset + 1]);
      checkRange(notice, cxpOffset + 2, extendedDataLength, "extended data");
      this.extendedData = Codec.sliceBytes(notice, cxpOffset + 2, extendedDataLength);
    }

  }

  private static void checkRange(byte[] data, int offset, int length, String field) {
    // Comparing against data.length - length avoids computing offset + length, which could
    // overflow. A 120-byte array with offset 108 and length 20 fails because 108 > 100, while
    // length 0 at offset 120 passes.
    if (offset < 0 || length < 0 || offset > data.length - length) {
      throw new IllegalArgumentException("Invalid " + field + " length: " + length);
    }
  }

  /**
   * Copies seven fields from the source. Extended data, creator, reason text, reason code and
   * useCreator keep their current values.
   */
  public void copyFrom(HeaderSource src) {
    this.virtualFileName = src.getVirtualFileName();
    this.virtualFileDate = src.getVirtualFileDate();
    this.virtualFileTime = src.getVirtualFileTime();
    this.reserved = src.getReserved();
    this.destination = src.getDestination();
    this.originator = src.getOriginator();
    this.userData = src.getUserData();
  }

  public void writeHeader(HeaderBuffer buffer, int version, Options options, Object failureSink, boolean useRawCxp) {
    buffer.appendText("E");
    buffer.appendField(this.virtualFileName, 26, "Virtual File Name");
    if (version >= 2) {
      // Three reserved bytes here (nine below version 2) put the date at 30 (or 36), and both
      // layouts reach the next field at 48, matching the offsets parseHeader reads.
      buffer.appendField("", 3, "Reserved");
      buffer.appendField(this.virtualFileDate, 8, "Virtual File Date");
      buffer.appendField(this.virtualFileTime, 10, "Virtual File Time");
    } else {
      buffer.appendField("", 9, "Reserved");
      buffer.appendField(this.virtualFileDate, 6, "Virtual File Date");
      buffer.appendField(this.virtualFileTime, 6, "Virtual File Time");
    }

    buffer.appendField("", 8, "User Data");
    buffer.appendField(this.destination, 25, "Destination");
    buffer.appendField(this.originator, 25, "Originator");
    if (version == 3) {
      byte[] userDataBytes;
      byte[] extendedBytes;
      // Raw mode writes the stored blocks as they are, each preceded by its length, high byte
      // first; a 300-byte block gets 0x01 and 0x2C.
      if (useRawCxp) {
        userDataBytes = this.userData;
        extendedBytes = this.extendedData;
        buffer.appendByte(userDataBytes.length >> 8 & 255);
        buffer.appendByte(userDataBytes.length >> 0 & 255);
        buffer.appendBytes(userDataBytes);
        buffer.appendByte(extendedBytes.length >> 8 & 255);
        buffer.appendByte(extendedBytes.length >> 0 & 255);
        buffer.appendBytes(extendedBytes);
      } else if (null != options) {
        // User data is sent as stored. The extended block is rebuilt from toHeaderBytes through
        // MessageBuilder, with header output turned off, and kept in extendedData.
        userDataBytes = this.userData;
        MessageBuilder cxpBuilder = new MessageBuilder(null, failureSink);
        cxpBuilder.setInputFromFile(false);
        cxpBuilder.config("IncludeHeaders=false");
        cxpBuilder.config("IncludeInternalHeaders=false");
        cxpBuilder.setOptions(options);
        cxpBuilder.setInputData(this.toHeaderBytes(version));
        cxpBuilder.setOutputToFile(false);
        cxpBuilder.process();
        extendedBytes = cxpBuilder.getOutputData();
        buffer.appendByte(userDataBytes.length >> 8 & 255);
        buffer.appendByte(userDataBytes.length >> 0 & 255);
        buffer.appendBytes(userDataBytes);
        buffer.appendByte(extendedBytes.length >> 8 & 255);
        buffer.appendByte(extendedBytes.length >> 0 & 255);
        buffer.appendBytes(extendedBytes);
        this.extendedData = extendedBytes;
      } else {
        // With neither raw data nor options, four zero bytes give two zero lengths, and both
        // arrays are cleared to match.
        buffer.appendBytes(new byte[4]);
        this.userData = new byte[0];
        this.extendedData = new byte[0];
      }
    } else {
      // Versions without the trailing blocks clear both arrays, so the object matches what was
      // written.
      this.userData = new byte[0];
      this.extendedData = new byte[0];
    }

  }

  public void writeNotice(HeaderBuffer buffer, int version, Options options, Object failureSink, boolean useRawCxp) {
    // An empty creator falls back to the originator before anything is written, so toHeaderBytes
    // also sees the filled value.
    if (0 == this.creator.length()) {
      this.creator = this.originator;
    }

    if (null == this.reasonText) {
      this.reasonText = "";
    }

    // Encoded once, so the 3-digit length field counts exactly the bytes appended after it.
    byte[] reasonTextBytes = Codec.toBytes(this.reasonText);
    buffer.appendText("N");
    buffer.appendField(this.virtualFileName, 26, "Virtual File Name");
    if (version >= 2) {
      // Six reserved bytes (nine below version 2) put the date at the offset parseNotice reads.
      buffer.appendField("", 6, "Reserved");
      buffer.appendField(this.virtualFileDate, 8, "Virtual File Date");
      buffer.appendField(this.virtualFileTime, 10, "Virtual File Time");
    } else {
      buffer.appendField("", 9, "Reserved");
      buffer.appendField(this.virtualFileDate, 6, "Virtual File Date");
      buffer.appendField(this.virtualFileTime, 6, "Virtual File Time");
    }

    buffer.appendField(this.destination, 25, "Destination");
    buffer.appendField(this.originator, 25, "Originator");
    buffer.appendField(this.creator, 25, "Creator");
    buffer.appendNumber(this.reasonCode, 2, "Reason code");
    buffer.appendNumber(reasonTextBytes.length, 3, "Reason text length");
    buffer.appendBytes(reasonTextBytes);
    // The version 3 tail follows the same three cases as writeHeader: raw blocks, an extended
    // block built by MessageBuilder, or four zero bytes.
    if (version == 3) {
      byte[] userDataBytes;
      byte[] extendedBytes;
      if (useRawCxp) {
        userDataBytes = this.userData;
        extendedBytes = this.extendedData;
        buffer.appendByte(userDataBytes.length >> 8 & 255);
        buffer.appendByte(userDataBytes.length >> 0 & 255);
        buffer.appendBytes(userDataBytes);
        buffer.appendByte(extendedBytes.length >> 8 & 255);
        buffer.appendByte(extendedBytes.length >> 0 & 255);
        buffer.appendBytes(extendedBytes);
      } else if (null != options) {
        userDataBytes = this.userData;
        MessageBuilder cxpBuilder = new MessageBuilder(null, failureSink);
        cxpBuilder.setInputFromFile(false);
        cxpBuilder.config("IncludeHeaders=false");
        cxpBuilder.config("IncludeInternalHeaders=false");
        cxpBuilder.setOptions(options);
        cxpBuilder.setInputData(this.toHeaderBytes(version));
        cxpBuilder.setOutputToFile(false);
        cxpBuilder.process();
        extendedBytes = cxpBuilder.getOutputData();
        buffer.appendByte(userDataBytes.length >> 8 & 255);
        buffer.appendByte(userDataBytes.length >> 0 & 255);
        buffer.appendBytes(userDataBytes);
        buffer.appendByte(extendedBytes.length >> 8 & 255);
        buffer.appendByte(extendedBytes.length >> 0 & 255);
        buffer.appendBytes(extendedBytes);
        this.extendedData = extendedBytes;
      } else {
        buffer.appendBytes(new byte[4]);
        this.userData = new byte[0];
        this.extendedData = new byte[0];
      }
    } else {
      this.userData = new byte[0];
      this.extendedData = new byte[0];
    }

  }
}

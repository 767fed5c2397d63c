package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of the MySQL binary JSON format. A container is small (16-bit counts and offsets) or
 * wide (32-bit); its header holds the element count and byte size, then key entries (offset,
 * 16-bit length), then value entries (type byte, then inline value or offset). Numbers are
 * little-endian. baseOffsets holds the absolute start of each open container by depth; the caller
 * that walks the tree moves depth.
 */
final class JsonLayout {
  static List<Integer> baseOffsets = new ArrayList<Integer>();
  static int depth = 0;

  static int valueEntrySize(boolean wide) {
    return wide ? 5 : 3;
  }

  static int keyEntrySize(boolean wide) {
    return wide ? 6 : 4;
  }

  static int headerFieldSize(boolean wide) {
    return wide ? 4 : 2;
  }

  static int readOffset(ByteReader in, boolean wide) {
    return wide ? in.readIntLE() : in.readUnsignedShortLE();
  }

  /** A value stored in a value entry of size bytes: literal, int16, uint16, and in wide containers int32, uint32. */
  static JsonWrapper readInlineValue(byte type, ByteReader in, int size) throws Exception {
    switch (type) {
      case 4: return literal(in.readSignedByte());
      case 5: return new JsonWrapper(ValueKind.INT16, (short) in.readUnsignedShortLE());
      case 6: return new JsonWrapper(ValueKind.UINT16, in.readUnsignedShortLE());
      case 7: return new JsonWrapper(ValueKind.INT32, in.readIntLE());
      case 8: return new JsonWrapper(ValueKind.UINT32, in.readIntLE() & 0xFFFFFFFFL);
    }
    throw new Exception("JSON layout: Value type " + type + " cannot be stored in " + size + " bytes.");
  }

  /** A value of the given type whose bytes start at in's position; length is what is left for it. */
  static JsonWrapper readValue(byte type, ByteReader in, int length) throws Exception {
    switch (type) {
      case 0: case 1: case 2: case 3: {
        boolean wide = type == 1 || type == 3;
        int count = readOffset(in, wide);
        int size = readOffset(in, wide);
        if (size > length) throw new Exception("JSON layout: Container size " + size + " exceeds the " + length + " bytes left.");
        return new JsonWrapper(type < 2 ? ValueKind.OBJECT : ValueKind.ARRAY, in, size, count, wide);
      }
      case 4: return literal(in.readSignedByte());
      case 5: case 6: case 7: case 8: return readInlineValue(type, in, length);
      case 9: return new JsonWrapper(ValueKind.INT64, in.readLongLE());
      case 10: return new JsonWrapper(ValueKind.UINT64, in.readLongLE());
      case 11: return new JsonWrapper(Double.longBitsToDouble(in.readLongLE()));
      case 12: {
        int n = readVariableLength(in);
        return new JsonWrapper(in, n);
      }
      case 15: {
        int opaqueType = in.readByte() & 0xFF;
        int n = readVariableLength(in);
        return new JsonWrapper(opaqueType, in, n);
      }
    }
    throw new Exception("JSON layout: Invalid value type: " + type + ".");
  }

  private static JsonWrapper literal(byte b) throws Exception {
    switch (b) {
      case 0: return new JsonWrapper(ValueKind.NULL);
      case 1: return new JsonWrapper(ValueKind.TRUE);
      case 2: return new JsonWrapper(ValueKind.FALSE);
    }
    throw new Exception("JSON layout: Invalid literal: " + b + ".");
  }

  /** Up to five bytes of seven bits each, lowest first; the high bit marks that more follow. */
  private static int readVariableLength(ByteReader in) throws Exception {
    int n = 0;
    for (int i = 0; i < 5; i++) {
      int b = in.readByte() & 0xFF;
      n |= (b & 0x7F) << (7 * i);
      if ((b & 0x80) == 0) return n;
    }
    throw new Exception("JSON layout: Invalid length.");
  }
}

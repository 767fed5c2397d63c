/*
 * Sequential reader over a byte array: each read method decodes a fixed-width value at the current
 * position and then advances the position by that width, so successive calls walk the buffer in
 * order. Big-endian and little-endian forms exist for 16- and 32-bit values, plus 24-bit
 * big-endian and 64-bit little-endian. Reads index the array directly, so reading past its end
 * throws ArrayIndexOutOfBoundsException; setPosition and skip move the cursor without any check.
 */
package BellaNo;

class ByteReader {
   private final byte[] buffer;
   private int position;
   private final int limit;

   protected ByteReader(byte[] buffer, int offset, int length) {
      this.buffer = buffer;
      this.position = offset;
      // End index is exclusive: offset 4 and length 10 give 14.
      this.limit = this.position + length;
   }

   protected void setPosition(int position) {
      this.position = position;
   }

   protected int getPosition() {
      return this.position;
   }

   protected byte[] getBuffer() {
      return this.buffer;
   }

   protected int readByte() {
      // Returns the byte sign-extended, so 0xFF comes back as -1, not 255.
      return this.buffer[this.position++];
   }

   protected int readUnsignedShortBE() {
      // Masking with 255 stops sign extension: bytes 0x12, 0xFF give 0x12FF = 4863.
      int value = (this.buffer[this.position] & 255) << 8 | this.buffer[this.position + 1] & 255;
      this.position += 2;
      return value;
   }

   protected int readUnsignedShortLE() {
      // Low byte first: bytes 0x34, 0x12 give 0x1234.
      int value = this.buffer[this.position] & 255 | (this.buffer[this.position + 1] & 255) << 8;
      this.position += 2;
      return value;
   }

   protected int readMediumBE() {
      int value = (this.buffer[this.position] & 255) << 16 | (this.buffer[this.position + 1] & 255) << 8 | this.buffer[this.position + 2] & 255;
      this.position += 3;
      return value;
   }

   protected int readIntBE() {
      // The top byte shifted by 24 can set the sign bit, so four 0xFF bytes yield -1.
      int value = (this.buffer[this.position] & 255) << 24 | (this.buffer[this.position + 1] & 255) << 16 | (this.buffer[this.position + 2] & 255) << 8 | this.buffer[this.position + 3] & 255;
      this.position += 4;
      return value;
   }

   protected int readIntLE() {
      int value = this.buffer[this.position] & 255 | (this.buffer[this.position + 1] & 255) << 8 | (this.buffer[this.position + 2] & 255) << 16 | (this.buffer[this.position + 3] & 255) << 24;
      this.position += 4;
      return value;
   }

   protected long readLongLE() {
      long value = 0L;

      for(int i = 0; i < 8; ++i) {
         // The masked byte is widened to long before the shift, so shifts of 32 to 56 reach the
         // upper half instead of wrapping as int shifts would; byte i fills bits 8*i to 8*i+7.
         value |= (long)(this.buffer[this.position + i] & 255) << 8 * i;
      }

      this.position += 8;
      return value;
   }

   protected byte readSignedByte() {
      return this.buffer[this.position++];
   }

   protected byte[] readBytes(int length) {
      // A negative length throws NegativeArraySizeException; the result is a fresh copy,
      // independent of the buffer.
      byte[] bytes = new byte[length];
      System.arraycopy(this.buffer, this.position, bytes, 0, length);
      this.position += length;
      return bytes;
   }

   protected void skip(int count) {
      this.position += count;
   }
}

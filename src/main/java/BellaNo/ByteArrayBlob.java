/*
 * Exposes an in-memory byte array as a read-only JDBC Blob. Positions follow the Blob convention
 * of starting at 1, and each positioned read passes through checkBounds first. The search, write
 * and truncate methods throw an SQLException instead of acting.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

class ByteArrayBlob implements Blob {
   private byte[] buf = null;

   public ByteArrayBlob(byte[] buf) {
      this.buf = buf;
   }

   @Override
   public long length() throws SQLException {
      return this.buf.length;
   }

   @Override
   public byte[] getBytes(long pos, int length) throws SQLException {
      // Position 1 maps to array index 0, so on a five-byte array pos 3 with length 2 copies
      // indices 2 and 3.
      this.checkBounds(pos, length);
      byte[] b = new byte[length];
      System.arraycopy(this.buf, (int)pos - 1, b, 0, length);
      return b;
   }

   @Override
   public InputStream getBinaryStream() throws SQLException {
      return new ByteArrayInputStream(this.buf);
   }

   @Override
   public long position(byte[] pattern, long start) throws SQLException {
      throw SqlExceptions.create("position() is not supported.");
   }

   @Override
   public long position(Blob pattern, long start) throws SQLException {
      throw SqlExceptions.create("position() is not supported.");
   }

   @Override
   public int setBytes(long pos, byte[] bytes) throws SQLException {
      throw SqlExceptions.create("setBytes() is not supported.");
   }

   @Override
   public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
      throw SqlExceptions.create("setBytes() is not supported.");
   }

   @Override
   public OutputStream setBinaryStream(long pos) throws SQLException {
      throw SqlExceptions.create("setBinaryStream() is not supported.");
   }

   @Override
   public void truncate(long len) throws SQLException {
      throw SqlExceptions.create("truncate() is not supported.");
   }

   /**
    * Nothing is released, so the blob stays readable after free.
    */
   @Override
   public void free() throws SQLException {
   }

   @Override
   public InputStream getBinaryStream(long pos, long length) throws SQLException {
      this.checkBounds(pos, length);
      return new ByteArrayInputStream(this.buf, (int)pos - 1, (int)length);
   }

   /**
    * Rejects a start index outside [0, length) and any range that runs past the end. With a
    * five-byte array, pos 6 gives start 5 and fails the index check, and pos 4 with length 3
    * reaches 6 and fails the length check. An empty array fails every call.
    */
   private void checkBounds(long pos, long length) throws SQLException {
      int start = (int)pos - 1;
      if (start >= 0 && start < this.buf.length) {
         if (start + length > this.buf.length) {
            throw SqlExceptions.create(Strings.format("{0} out of range: The '{1}' must be less than {2}.", new Object[]{"Length", "length", this.buf.length}));
         }
      } else {
         throw SqlExceptions.create(Strings.format("{0} out of range: The '{1}' must be between {2} and {3}.", new Object[]{"Index", "pos", 1, this.length()}));
      }
   }
}

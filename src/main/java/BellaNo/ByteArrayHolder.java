/*
 * Mutable holder that pairs a byte array with a long offset starting at zero.
 */
package BellaNo;

class ByteArrayHolder {
    public byte[] data = null;
    public long offset = 0;


    ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}

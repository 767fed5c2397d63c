/*
 * Writes a value into a byte array for a connection, using a flag mask, and reports whether it is
 * nullable.
 */
package BellaNo;

public interface ValueCodec {
    void writeValue(ConnectionHolder destination, byte[] target, Object value, boolean[] mask);

    boolean isNullable();
}

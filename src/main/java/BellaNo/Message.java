package BellaNo;

/**
 * Root of the message part holders.
 */
public class Message implements Cloneable {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] EMPTY_DATA = EMPTY_BYTES;

    /** No charset unless a subclass knows one. */
    public String getCharset() {
        return null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

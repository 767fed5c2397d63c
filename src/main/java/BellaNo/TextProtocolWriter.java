package BellaNo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Writes values as comma-separated UTF-8 text: T/F for booleans, decimal numbers, quoted and
 * escaped strings, '#' hex for binary, s{...} for named structs and v{...} for lists. bytesWritten
 * adds the length of each printed string.
 */
public class TextProtocolWriter implements ProtocolWriter {

    private PrintStream out;
    /**
     * When true, the next value gets no leading comma; it is set at the start of a stream, struct,
     * list or record line.
     */
    private boolean first = true;

    private long bytesWritten;


    /**
     * PrintStream does not throw on write failure, so every write is followed by checkError to
     * surface it as an IOException.
     */
    private void checkOut(String tag) throws IOException {
        if (out.checkError()) {
            throw new IOException("Error serializing " + tag);
        }
    }

    private void writeSeparator() {
        if (!first) {
            out.print(",");
            bytesWritten++;
        }
        first = false;
    }

    public TextProtocolWriter(OutputStream out) throws UnsupportedEncodingException {
        this.out = new PrintStream(out, true, "UTF-8");
    }

    //Primitives.
    /**
     * Write a byte to the output.
     *
     * @param b        the byte to write.
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeByte(byte b, String tag) throws IOException {

        // Bytes and ints are written as decimal longs, so byte -1 prints as "-1".
        writeLong(b, tag);
    }


    /**
     * Write a boolean value to the output.
     *
     * @param b        the value to write
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeBool(boolean b, String tag) throws IOException {
        writeSeparator();
        out.print(b ? "T" : "F");
        bytesWritten++;
        checkOut(tag);
    }

    /**
     * Write an i32 to the output.
     *
     * @param i        the int to write
     * @param tag the name of the field.
     * @throws IOException
     */
    @Override
    public void writeInt(int i, String tag) throws IOException {

        writeLong(i, tag);
    }

    /**
     * Write an i64 to the output.
     *
     * @param l        the long to write.
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeLong(long l, String tag) throws IOException {
        writeSeparator();
        String ll = String.valueOf(l);
        out.print(ll);
        bytesWritten += ll.length();
        checkOut(tag);
    }


    /**
     * @param s        the String to write.
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeString(String s, String tag) throws IOException {
        writeSeparator();
        String es = escapeString(s);
        out.print(es);
        bytesWritten += es.length();
        checkOut(tag);
    }


    /**
     * Write a binary blob to the output.
     *
     * @param bs       a buffer containing the data
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeBinary(byte[] bs, String tag) throws IOException {
        writeSeparator();
        String ns = hexEncode(bs);
        out.print(ns);
        bytesWritten += ns.length();
        checkOut(tag);
    }

    /**
     * Write a struct to the output.
     *
     * @param s        the struct to write.
     * @param tag the name of the field
     * @throws IOException
     */
    @Override
    public void writeStruct(Writable s, String tag) throws IOException {
        // A null struct writes nothing, not even a separator.
        if (s == null) {
            return;
        }
        s.serialize(this, tag);
    }


    /**
     * Write the beginning of a struct to the output stream.
     *
     * @param s        the struct that is about to be written.
     * @param tag the struct's field.
     */
    @Override
    public void writeStructBegin(Writable s, String tag) throws IOException {
        // Only a struct with a non-empty field name gets an "s{" wrapper. A top-level struct (null
        // or empty name) opens nothing, and its end becomes a newline.
        if (tag != null && !"".equals(tag)) {
            writeSeparator();
            out.print("s{");
            bytesWritten += 2;
            // Reset so the first field inside the braces gets no leading comma.
            first = true;
        }
    }

    /**
     * Write the end of a struct to the output stream.
     *
     * @param s        the struct that is about to be written.
     * @param tag the struct's field.
     */
    @Override
    public void writeStructEnd(Writable s, String tag) throws IOException {

        if (tag != null && !"".equals(tag)) {
            out.print("}");
            bytesWritten++;
            // After a closing brace, the next sibling value needs a comma.
            first = false;
        } else {
            // An unnamed struct ends a record line, and the next record starts without a comma.
            out.print("\n");
            bytesWritten++;
            first = true;
        }
    }

    /**
     * Write the begining of a list to the output stream.
     *
     * @param l          the list that is about to be written.
     * @param tag the list's field.
     */
    @Override
    public void writeListBegin(List<?> l, String tag) throws IOException {
        writeSeparator();
        out.print("v{");
        bytesWritten += 2;
        first = true;
    }

    /**
     * Write the end of a list to the output stream.
     *
     * @param l          the list that is about to be written.
     * @param tag the list's field.
     */
    @Override
    public void writeListEnd(List<?> l, String tag) throws IOException {
        out.print("}");
        bytesWritten++;
        first = false;
    }

    @Override
    public long getBytesWritten() {
        return bytesWritten;
    }


    /**
     * Null gives "" with no quote, while "" gives a lone quote, so the two differ. Only a leading
     * quote is written. NUL, %, }, CR, LF and comma are percent-encoded so they cannot be read as
     * separators: "a,b" becomes 'a%2Cb.
     */
    private static String escapeString(String s) {
        if (s == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder(s.length() + 1);
        buffer.append('\'');
        int length = s.length();

        for (int i = 0; i < length; ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '\0':
                    buffer.append("%00");
                    break;
                case '%':
                    buffer.append("%25");
                    break;
                case '}':
                    buffer.append("%7D");
                    break;
                case '\r':
                    buffer.append("%0D");
                    break;
                case '\n':
                    buffer.append("%0A");
                    break;
                case ',':
                    buffer.append("%2C");
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }

        return buffer.toString();
    }

    /**
     * Null and empty arrays both give "". Otherwise '#' is followed by two lowercase hex digits
     * per byte: 0x0A gives "0a" and 0xFF gives "ff".
     */
    private static String hexEncode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(bytes.length + 1);
        buffer.append('#');

        for (byte b : bytes) {
            buffer.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return buffer.toString();
    }
}

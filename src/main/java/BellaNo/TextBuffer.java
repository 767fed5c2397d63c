package BellaNo;

/**
 * A mutable text buffer.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public int append(char c) {
        text.append(c);
        return text.length();
    }

    public int append(int n) {
        text.append(n);
        return text.length();
    }

    public char charAt(int i) {
        return text.charAt(i);
    }

    public int length() {
        return text.length();
    }

    public void setText(String s) {
        text.setLength(0);
        if (s != null) text.append(s);
    }

    public String get() {
        return getValue();
    }

    public void set(String s) {
        setText(s);
    }

    public void setValue(String s) {
        setText(s);
    }

    public String getValue() {
        return text.toString();
    }

    public void setNumber(long n) {
        setText(String.valueOf(n));
    }

    public void clear() {
        text.setLength(0);
    }

    /** Drops the first n characters. */
    public void removeChars(int n) {
        text.delete(0, Math.min(n, text.length()));
    }

    public void removeLeading(int n) {
        removeChars(n);
    }

    /** Keeps only the characters from start up to (not including) end. */
    public void keepRange(int start, int end) {
        setText(text.substring(start, end));
    }

    public boolean startsWith(String s) {
        return text.indexOf(s) == 0;
    }

    public boolean endsWith(String s) {
        return text.length() >= s.length() && text.lastIndexOf(s) == text.length() - s.length();
    }

    public boolean contentEquals(String s) {
        return s != null && s.contentEquals(text);
    }

    public int append(String s) {
        text.append(s);
        return text.length();
    }

    /** Position of the last c, or -1. */
    public int lastIndexOf(char c) {
        return text.lastIndexOf(String.valueOf(c));
    }

    /** Drops the characters before index i. */
    public void deleteBefore(int i) {
        text.delete(0, i);
    }

    /** Replaces every occurrence of from with to. */
    public void replace(String from, String to) {
        String s = text.toString().replace(from, to);
        text.setLength(0);
        text.append(s);
    }

    public String getText() {
        return text.toString();
    }

    /** The text as bytes, one byte per character (ISO-8859-1), so binary content survives. */
    public byte[] getBytes() {
        return Codec.toBytes(text.toString());
    }

    /** Replaces the content with the first n bytes of b. */
    public void set(byte[] b, int n) {
        setText(Codec.readString(b, 0, n));
    }

    public int append(byte[] b) {
        return append(Codec.bytesToString(b));
    }
}

package BellaNo;

import java.sql.SQLException;
import java.util.HexFormat;

/**
 * The hex text form of binary values, as in a 0x literal (the prefix is optional when decoding).
 */
public class ByteArrayCodec {

    /** Lower-case hex digits of a byte array. */
    public String encode(Object value) {
        if (!(value instanceof byte[])) {
            throw new IllegalArgumentException("Not a byte array: " + (value == null ? "null" : value.getClass().getName()));
        }
        return HexFormat.of().formatHex((byte[]) value);
    }

    public static byte[] decode(String text) throws SQLException {
        String hex = text.startsWith("0x") || text.startsWith("0X") ? text.substring(2) : text;
        try {
            return HexFormat.of().parseHex(hex);
        } catch (IllegalArgumentException e) {
            throw SqlExceptions.create(Strings.format("Invalid binary value: '{0}'.", text));
        }
    }
}

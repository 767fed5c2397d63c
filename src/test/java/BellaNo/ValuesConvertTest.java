/*
 * Checks conversions from driver values to JDBC types and strings. It covers SqlValueConverter's
 * static helpers and ValueParser's parse and format rules for each java.sql.Types code. It also
 * covers ValueConverter, which parses a string and then formats it for its type, and the casters
 * that render dates and binaries for a column's WriteOptions. Bad input raises CastException,
 * ColumnException or SQLException depending on the class.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class ValuesConvertTest {

    @Test
    void convertsValuesToJdbcTypes() throws Exception {
        TickDateTime dt = new TickDateTime(2024, 3, 5, 10, 20, 30);
        assertEquals(Timestamp.valueOf("2024-03-05 10:20:30"), SqlValueConverter.toTimestamp(dt));
        assertEquals("2024-03-05", SqlValueConverter.toSqlDate(dt).toString());
        assertEquals("10:20:30", SqlValueConverter.toTime(dt).toString());
        byte[] b = new byte[16];
        b[0] = 0x12;
        b[15] = 0x34;
        // The 16 bytes are read as one big-endian value: byte 0 lands in the UUID's first two hex
        // digits and byte 15 in its last two.
        assertEquals(UUID.fromString("12000000-0000-0000-0000-000000000034"), SqlValueConverter.toUuid(b));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, SqlValueConverter.toBytes("0aff"));
        // An empty hex string gives null, not an empty array.
        assertNull(SqlValueConverter.toBytes(""));
        assertEquals("42", SqlValueConverter.toStringValue(42));
    }

    @Test
    void fallbacksAndBadValues() throws Exception {
        Time t = Time.valueOf("08:09:10");
        // A value already of the target type comes back as the same instance.
        assertSame(t, SqlValueConverter.toTime(t));
        // An unparseable date falls back to the epoch date instead of failing.
        assertEquals(new java.sql.Date(0L), SqlValueConverter.toSqlDate("not a date"));
        // Only a 16-byte array converts; a 3-byte array yields null.
        assertNull(SqlValueConverter.toUuid(new byte[3]));
        assertThrows(IllegalArgumentException.class, () -> SqlValueConverter.toUuid("no-uuid"));
        SQLException e = assertThrows(SQLException.class, () -> SqlValueConverter.toBytes("zz"));
        assertEquals("Invalid binary value: 'zz'.", e.getMessage());
    }

    @Test
    void valueConverterParsesThenFormats() throws Exception {
        ValueConverter dates = new ValueConverter(new ValueParser(), new ValueParser(), Types.DATE, 0);
        // The surrounding spaces and the one-digit month and day are accepted, and the result is
        // zero-padded. The timestamp below loses its .0 fraction.
        assertEquals("2024-03-05", dates.convert(" 2024-3-5 "));
        ValueConverter stamps = new ValueConverter(new ValueParser(), new ValueParser(), Types.TIMESTAMP, 0);
        assertEquals("2024-03-05 10:20:30", stamps.convert("2024-03-05 10:20:30.0"));
        assertThrows(CastException.class, () -> new ValueConverter(new ValueParser(), new ValueParser(), Types.INTEGER, 0).convert("4x"));
    }

    @Test
    void parserRulesByType() throws Exception {
        ValueParser strict = new ValueParser();
        assertEquals(Boolean.TRUE, strict.parse("1", Types.BOOLEAN, 0));
        assertEquals(Boolean.FALSE, strict.parse("FALSE", Types.BIT, 0));
        assertThrows(CastException.class, () -> strict.parse("yes", Types.BOOLEAN, 0));
        // Unlike the date conversion above, an integer with surrounding spaces is refused.
        assertThrows(CastException.class, () -> strict.parse(" 7 ", Types.INTEGER, 0));
        assertEquals(7L, strict.parse("7", Types.BIGINT, 0));
        // Decimals keep their scale through parse and format. Binary accepts a 0x prefix with
        // upper-case hex but formats as bare lower case.
        assertEquals("1.50", strict.format(strict.parse("1.50", Types.DECIMAL, 0)));
        assertEquals("0aff", strict.format(strict.parse("0x0AFF", Types.VARBINARY, 0)));
        // Character values come back untouched, spaces included.
        assertEquals(" as is ", strict.parse(" as is ", Types.VARCHAR, 10));
    }

    @Test
    void castsDatesAndBinaries() throws Exception {
        WriteOptions column = new WriteOptions();
        column.locale = Locale.ENGLISH;
        DateValueCaster dates = new DateValueCaster();
        assertEquals("2024-03-05", dates.cast(java.sql.Date.valueOf("2024-03-05"), column));
        // The same WriteOptions object is changed here, so this format also applies to every later
        // cast in this test.
        column.format = "dd MMM yyyy";
        assertEquals("05 Mar 2024", dates.cast(new TickDateTime(2024, 3, 5, 0, 0, 0), column));
        // A string is refused even when it looks like a date, and the message names its class.
        ColumnException e = assertThrows(ColumnException.class, () -> dates.cast("2024-03-05", column));
        assertTrue(e.getMessage().contains("java.lang.String"));
        assertNull(dates.cast(null, column));

        BinaryValueCast binary = new BinaryValueCast();
        assertEquals("0x00ff10", binary.cast(new byte[]{0, (byte) 0xff, 0x10}, column));
        assertThrows(ColumnException.class, () -> binary.cast("0x00", column));
    }
}

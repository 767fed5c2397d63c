/*
 * Checks CalendarFormatter's letter patterns over one fixed instant and its zone name when the
 * default zone is 13 hours ahead. It also checks NumberUtils parsing, rounding and cast-error
 * helpers. The format helper writes into a fresh TextBuffer on each call and returns its text.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class FormatsDateNumberTest {

    /** 2024-10-05 14:07:09.042 UTC, a Saturday. */
    private static final long T = 1728137229042L;

    private static String format(CalendarFormatter f, String pattern) {
        TextBuffer out = new TextBuffer();
        f.format(out, pattern);
        return out.getText();
    }

    @Test
    void formatsWithLetterPattern() {
        CalendarFormatter f = new CalendarFormatter();
        f.setTime(T);
        // Fields come out in UTC even though the default zone is not set here; xxx gives
        // milliseconds.
        assertEquals("2024-10-05 14:07:09.042", format(f, "yyyy-MM-dd HH:mm:ss.xxx"));
        assertEquals("24/10/5", format(f, "y/M/d"));
        assertEquals("Oct October Sa Sat Saturday", format(f, "MMM MMMM D DD DDD"));
        // For hour 14, h gives 2, a single a gives P and aa gives PM.
        assertEquals("2:07 P, 02 PM", format(f, "h:mm a, hh aa"));
        assertEquals("at 14 GMT +0000", format(f, "'at' HH Z GGG"));
        // Fourteen hours earlier the hour is 00, which the 12-hour field shows as 12 with AM.
        f.setTime(T - 14 * 3600000L);
        assertEquals("12 AM", format(f, "h aa"));
    }

    @Test
    void zoneNameOfPlusThirteen() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
            // The default zone is restored in finally because it is JVM-wide; at this instant
            // Auckland is 13 hours ahead, reported as IDLE.
            assertEquals("IDLE", new CalendarFormatter(new Date(1705000000000L)).getZoneName());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    void numberHelpers() {
        int[] i = { -1 };
        assertTrue(NumberUtils.tryParseInt("12", i));
        assertEquals(12, i[0]);
        // A failed parse returns false and leaves the output slot at its previous value of 12.
        assertFalse(NumberUtils.tryParseInt("1x", i));
        assertEquals(12, i[0]);
        double[] d = { 0 };
        assertTrue(NumberUtils.tryParseDouble("2.5", d));

        // Halves round away from zero: -2.5 becomes -3 and 2.5 becomes 3.
        assertEquals(-3.0, NumberUtils.round(-2.5));
        assertEquals(3.0, NumberUtils.round(2.5));
        assertEquals(1.24, NumberUtils.roundTo(2, 1.2351), 1e-9);
        // A negative digit count rounds left of the point, so 1250 at -2 becomes 1300.
        assertEquals(1300.0, NumberUtils.roundTo(-2, 1250));
        // floorTo rounds toward negative infinity, so -1.234 at one digit gives -1.3.
        assertEquals(-1.3, NumberUtils.floorTo(1, -1.234), 1e-9);
        // NaN converts to 0, and -7.9 truncates toward zero to -7.
        assertEquals(0L, NumberUtils.toLong(Double.NaN));
        assertEquals(-7L, NumberUtils.toLong(-7.9));

        CastException e = assertThrows(CastException.class, () -> NumberUtils.throwIntCastError("Port", "abc"));
        // The message quotes the value but leaves out the field name Port.
        assertEquals("Unable to cast [abc] to an integer.", e.getMessage());
    }
}

/*
 * Checks DateTimeValue parsing of mail-style, offset and compact UTC forms, conversion to UTC
 * milliseconds and formatting. The default zone is pinned to New York around each test so local
 * output is fixed. Strict parsing throws CipherException for impossible or unreadable text, while
 * an explicit pattern parses leniently.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MimeDateTest {
    private TimeZone saved;

    @BeforeEach
    void pinZone() {
        saved = TimeZone.getDefault();
        // Set before each test and restored after, since toString and getOffsetString follow the
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @AfterEach
    void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    void parsesAndFormatsTheKnownFormats() {
        assertEquals(1212491130000L, new DateTimeValue("Tue, 3 Jun 2008 11:05:30 GMT").getUtcMillis());
        // All four inputs are one instant: 13:05:30 at +0200 is 11:05:30 GMT, and the two compact
        // forms differ only in two- or four-digit years.
        assertEquals(1212491130000L, new DateTimeValue("3 Jun 08 13:05:30 +0200").getUtcMillis());
        assertEquals(1212491130000L, new DateTimeValue("080603110530Z").getUtcMillis());
        assertEquals(1212491130000L, new DateTimeValue("20080603110530Z").getUtcMillis());
        // Text without an offset is read in the default zone and printed back as MM/dd/yyyy
        // HH:mm:ss.
        assertEquals("06/03/2008 07:05:30", new DateTimeValue("2008-06-03T07:05:30").toString());
        DateTimeValue d = new DateTimeValue(1212491130000L);
        assertEquals("Tue, 3 Jun 2008 11:05:30 +0000", d.formatUtc("EEE, d MMM yyyy HH:mm:ss Z"));
        // New York is four hours behind UTC at this instant, which is why the earlier local time
        // reads 07:05:30.
        assertEquals("-04:00", d.getOffsetString());
    }

    @Test
    void strictParsingRejectsImpossibleDatesLenientRollsThem() {
        CipherException e = assertThrows(CipherException.class, () -> new DateTimeValue("13/45/2020 10:00:00"));
        assertEquals(202, e.getErrorCode());
        assertThrows(CipherException.class, () -> new DateTimeValue("no date"));
        // With the pattern, month 13 rolls into the first month of the next year, and day 45 of a
        // 31-day month rolls to day 14 of the following month.
        assertEquals("02/14/2021 10:00:00", new DateTimeValue("13/45/2020 10:00:00", "MM/dd/yyyy HH:mm:ss").toString());
    }
}

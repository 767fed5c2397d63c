/*
 * Holds a point in time in a Calendar and converts it to and from text. Parsing tries every
 * pattern in dateFormats, or a single given one, collects the successes in array order and lets
 * findMatchingDate pick one. If nothing parses, CipherException 202 is thrown. Formatting goes
 * through SimpleDateFormat with a US locale, and the static helpers format the current moment. The
 * add methods change the instance in place and return it for chaining.
 */
package BellaNo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

class DateTimeValue {
    /**
     * Order matters because findMatchingDate falls back to the first pattern that parsed.
     */
    public static final String[] dateFormats = {
            "EEE, d MMM yy HH:mm:ss Z",         // RFC 822
            "EEE, d MMM yyyy HH:mm:ss Z",       // RFC 1123
            "d MMM yy HH:mm:ss Z",              // RFC 822, without day-of-week
            "d MMM yyyy HH:mm:ss Z",            // RFC 1123, without day-of-week
            "MM/dd/yyyy HH:mm:ss",              // default format
            "EEEE, MMMM dd, yyyy h:mm:ss a",
            "yyyy'-'MM'-'dd'T'HH':'mm':'ss",
            "yyyy'-'MM'-'dd HH':'mm':'ss",
            "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
            "M/d/yyyy hh:mm:ss a",
            "M/d/yyyy hh:mm a",
            "EEEE, MMMM dd, yyyy h:mm:ss a",
            "EEEE, MMMM dd yyyy h:mm a",
            "yyMMddHHmmssZ",
            "yyyyMMddHHmmssZ",
            "yyyyMMddHHmmss'Z'",
            "yyMMddHHmmss'Z'",
            "yyMMddHHmmsszzzz",
            "yyyyMMddHHmmsszzzz",
            "yyyyMMddHHmmssSSSS",
            "dd-MMM-yyyy HH:mm:ss",
            "MMM dd yyyy HH:mm:ss",
    };

    /**
     * The locale is fixed so that day and month names parse and print in English whatever the
     * machine default is.
     */
    private static Locale locale = Locale.US;

    static Date parseWithPattern(String pattern, String date) {
        return parseWithPattern(pattern, date, false);
    }

    static Date parseWithPattern(String pattern, String date, boolean strict) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            // A quoted Z is only a literal to SimpleDateFormat and carries no zone, so such
            // patterns are read as GMT.
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            // Non-strict parsing is lenient, so out-of-range fields roll over instead of failing.
            format.setLenient(!strict);
            return format.parse(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String defaultFormat() {
        return formatNow("MM/dd/yyyy HH:mm:ss");
    }

    public static String formatNow(String format) {
        return new DateTimeValue().format(format);
    }

    // Strict versions of date parsing functions
    static Date parseStrict(String date) {
        return parseWithFormats(date, true);
    }

    static Date parseWithFormats(String s, boolean strict) {
        return parseAnyFormat(s, dateFormats, strict);
    }

    // Among the matching formats, prefers a 'Z'-suffixed one whose length fits the input; otherwise the first match
    static Date findMatchingDate(Vector matchingFormats, Vector possibleDates, String dateStr) {
        if (matchingFormats.size() == 0) {
            return null;
        }
        // Scans from the last match backwards, so a later qualifying pattern wins. The pattern
        // without 'Z' is compared in length with the input without its Z. For example,
        // yyyyMMddHHmmss'Z' trims to 14 characters and fits a 15-character input ending in Z,
        // while yyMMddHHmmss'Z' trims to 12 and fits a 13-character one.
        for (int i = matchingFormats.size() - 1; i >= 0; i--) {
            String format = (String) matchingFormats.get(i);
            String s = dateStr;
            if (format.endsWith("'Z'") && s.endsWith("Z")) {
                format = format.substring(0, format.length() - 3);
                s = s.substring(0, s.length() - 1);
                if (format.length() == s.length()) {
                    return (Date) possibleDates.get(i);
                }
            }
        }
        return (Date) possibleDates.get(0);
    }

    static Date parseAnyFormat(String date, String[] formats, boolean strict) {
        try {
            Vector matchingFormats = new Vector();
            Vector possibleDates = new Vector();

            Date d = null;
            // Every pattern is tried, not just up to the first success, because the selection
            // needs the full list of matches.
            for (int i = 0; i < formats.length; i++) {
                if ((d = parseWithPattern(formats[i], date, strict)) != null) {
                    matchingFormats.add(formats[i]);
                    possibleDates.add(d);
                }
            }

            d = findMatchingDate(matchingFormats, possibleDates, date);
            if (d != null) return d;
        } catch (Exception ex) {
            // fall through
        }
        // Any exception raised during matching or selection ends up as this same unknown-format
        // error.
        throw new CipherException(202, "Date string is in an unknown format.");
    }

    // Formatting functions

    static String formatWith(Date date, String format) {
        try {
            return new SimpleDateFormat(format, locale).format(date);
        } catch (Exception ex) {
            throw new CipherException(202, "Could not understand date format string.");
        }
    }

    public static String rfc1123Format() {
        return formatNow("EEE, d MMM yyyy HH:mm:ss Z");
    }

    // Timezone functions

    public static int hourOffset(Date fromDate) {
        // Whole hours come from the default zone's raw offset, and integer division truncates, so
        // a +5:30 zone gives 5. One hour is added when fromDate, or now if it is null, falls in
        // daylight time.
        int nHourDelta = 0;

        Calendar c = Calendar.getInstance();
        nHourDelta = c.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000);
        if (c.getTimeZone().inDaylightTime(fromDate == null ? new Date() : fromDate)) {
            nHourDelta += 1;
        }

        return nHourDelta;
    }

    private Calendar calendar = null;

    public static DateTimeValue now() {
        return new DateTimeValue();
    }

    public DateTimeValue() {
        this(new Date());
    }

    public DateTimeValue(Date d) {
        calendar = Calendar.getInstance();
        calendar.setTime(d);
    }

    public DateTimeValue(String ymdHms) {
        // Parses strictly against every pattern, and text that matches none throws CipherException
        // instead of giving a null date.
        this(parseStrict(ymdHms));
    }

    public DateTimeValue(long utcMilliseconds) {
        calendar = Calendar.getInstance();
        TimeZone old = calendar.getTimeZone();
        // The calendar is switched to GMT while the instant is set, then restored so that field
        // reads such as getYear use the default zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(utcMilliseconds));
        calendar.setTimeZone(old);
    }

    public DateTimeValue(String date, String format) {
        // Parses leniently against only the single given pattern.
        this(parseAnyFormat(date, new String[]{format}, false));
    }

    @Override
    public String toString() {
        return format("MM/dd/yyyy HH:mm:ss");
    }

    public String format(String format) {
        return formatWith(getDate(), format);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public long getUtcMillis() {
        // Works on a clone so that this instance's calendar keeps its zone.
        Calendar copy = (Calendar) calendar.clone();
        copy.setTime(getDate());
        copy.setTimeZone(TimeZone.getTimeZone("GMT"));
        return copy.getTimeInMillis();
    }

    public long getMillis() {
        Calendar copy = (Calendar) calendar.clone();
        copy.setTime(getDate());
        return copy.getTimeInMillis();
    }

    public String formatUtc(String format) {
        Calendar copy = (Calendar) calendar.clone();
        copy.setTime(getDate());
        copy.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat fmt = new SimpleDateFormat(format, locale);
        // The formatter's own GMT zone is what makes the printed fields UTC, and the clone leaves
        // this instance untouched.
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(copy.getTime());
    }

    public int getOffsetHours() {
        return hourOffset(getDate());
    }

    public String getOffsetString() {
        // Pads single-digit hours to two digits and adds a sign: -5 gives -05:00, 0 gives +00:00
        // and 10 gives +10:00.
        int h = getOffsetHours();
        String sh = null;
        if (h > 0) {
            sh = "" + h;
        } else {
            sh = "" + (-h);
        }

        if (h <= -10) {
            return "-" + sh + ":00";
        } else if (h < 0) {
            return "-0" + sh + ":00";
        } else if (h < 10) {
            return "+0" + sh + ":00";
        } else {
            return "+" + sh + ":00";
        }
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public DateTimeValue addMillis(long nTimeSpan) {
        // Mutates this instance rather than returning a copy.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + nTimeSpan);
        return this;
    }

    public DateTimeValue addSeconds(int seconds) {
        calendar.add(Calendar.SECOND, seconds);
        return this;
    }

    public int compareTo(DateTimeValue o) {
        // Orders by instant only.
        return getDate().compareTo(o.getDate());
    }
}

package BellaNo;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time without zone, kept as .NET ticks (100 ns units since 0001-01-01 00:00).
 */
public class TickDateTime {
    /** Ticks at 1970-01-01 00:00. */
    private static final long EPOCH_TICKS = 621355968000000000L;

    private long ticks;

    public TickDateTime(long ticks) {
        this.ticks = ticks;
    }

    /** The current local date and time. */
    public TickDateTime() {
        this(LocalDateTime.now());
    }

    public TickDateTime(Date date) {
        this(EPOCH_TICKS + date.getTime() * 10000L);
    }

    /** month is 1-based. */
    public TickDateTime(int year, int month, int day, int hour, int minute, int second) {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    private TickDateTime(LocalDateTime t) {
        setLocal(t);
    }

    /** The ticks' instant as a local date and time in the default zone (the fields below use it). */
    private LocalDateTime toLocal() {
        long units = ticks - EPOCH_TICKS;
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(Math.floorDiv(units, 10000000L), Math.floorMod(units, 10000000L) * 100), ZoneId.systemDefault());
    }

    private void setLocal(LocalDateTime t) {
        Instant i = t.atZone(ZoneId.systemDefault()).toInstant();
        ticks = EPOCH_TICKS + i.getEpochSecond() * 10000000L + i.getNano() / 100;
    }

    public long getTicks() {
        return ticks;
    }

    public Date toDate() {
        return new Date(Math.floorDiv(ticks - EPOCH_TICKS, 10000L));
    }

    /** The fraction of the second in nanoseconds (100 ns steps). */
    public int getNanos() {
        return toLocal().getNano();
    }

    /** Formats with a DateTimeFormatter pattern; a null locale means the default one. */
    public String format(String pattern, Locale locale) {
        return toLocal().format(DateTimeFormatter.ofPattern(pattern, locale == null ? Locale.getDefault() : locale));
    }

    /** A day past the end of the new month becomes its last day. */
    public void addMonths(int months) {
        setLocal(toLocal().plusMonths(months));
    }

    public void addDays(int days) {
        setLocal(toLocal().plusDays(days));
    }

    public int getYear() {
        return toLocal().getYear();
    }

    /** 1 to 12. */
    public int getMonth() {
        return toLocal().getMonthValue();
    }

    public int getDay() {
        return toLocal().getDayOfMonth();
    }

    /** 0 = Sunday to 6 = Saturday. */
    public int getDayOfWeek() {
        return toLocal().getDayOfWeek().getValue() % 7;
    }

    /** yyyy-MM-dd HH:mm:ss, with .SSS when there are milliseconds. */
    @Override
    public String toString() {
        long ms = Math.floorDiv(ticks - EPOCH_TICKS, 10000L);
        LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(ms, 1000L), (int) Math.floorMod(ms, 1000L) * 1000000, ZoneOffset.UTC);
        return t.format(DateTimeFormatter.ofPattern(t.getNano() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /**
     * Reads yyyy-MM-dd, yyyy-MM-dd HH:mm:ss[.fraction] or the same with a T; any other text
     * throws.
     */
    public static TickDateTime parse(String text) throws Exception {
        String s = text == null ? "" : text.trim();
        try {
            if (s.length() == 10) return new TickDateTime(java.time.LocalDate.parse(s).atStartOfDay());
            return new TickDateTime(LocalDateTime.parse(s.replace(' ', 'T')));
        } catch (java.time.format.DateTimeParseException e) {
            throw new ColumnException("DateTime", "Invalid date/time literal: '" + text + "'.");
        }
    }
}

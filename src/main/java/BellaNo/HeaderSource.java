package BellaNo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The virtual-file fields a header can be copied from.
 */
public interface HeaderSource {
    String getVirtualFileName();
    String getVirtualFileDate();
    String getVirtualFileTime();
    String getReserved();
    String getDestination();
    String getOriginator();
    byte[] getUserData();

    /**
     * Formats a virtual-file date (yyyyMMdd, or yyMMdd) and time (HHmmss plus four digits of
     * ten-thousandths, or HHmmss) with the given pattern; "" when they can't be read.
     */
    static String formatDateTime(String date, String time, String format) {
        try {
            String d = date.trim(), t = time.trim();
            SimpleDateFormat in = new SimpleDateFormat((d.length() == 6 ? "yyMMdd" : "yyyyMMdd") + "HHmmss", Locale.US);
            in.setLenient(false);
            Date parsed = in.parse(d + t.substring(0, 6));
            long millis = parsed.getTime() + (t.length() >= 10 ? Integer.parseInt(t.substring(6, 10)) / 10 : 0);
            return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Holds a LocalTime and hands it out as a java.sql.Time.
 */
package BellaNo;

import java.sql.Time;
import java.time.LocalTime;

/**
 * A time of day.
 */
class TimeValue {
    private final LocalTime time;

    TimeValue(LocalTime time) {
        this.time = time;
    }

    public Time toTime() {
        return Time.valueOf(time);
    }
}

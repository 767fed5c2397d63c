/*
 * Checks date-range macros against today's date through a QueryContext whose converter formats
 * each boundary and records it in rendered. Each test then asserts the boundaries in the order
 * they were requested. The last test checks TickDateTime month and day arithmetic and the default
 * converter's format.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ValuesDateRangeTest {

    /** Records what each macro hands to the data source's converter. */
    private final List<String> rendered = new ArrayList<>();
    private final QueryContext context = new QueryContext() {
        @Override
        public DateTimeConverter getDateTimeConverter() {
            // Every value handed to the converter is formatted once and appended, so rendered
            // holds one string per boundary requested.
            return value -> {
                String s = value.format("yyyy-MM-dd HH:mm:ss", null);
                rendered.add(s);
                return s;
            };
        }
    };

    @Test
    void lastNQuartersRunsFromQuarterStartBackToCurrentQuarter() {
        LocalDate today = LocalDate.now();
        // First day of the current quarter: for a date in May, (5 - 1) % 3 is 1, so going one
        // month back from 1 May gives 1 April.
        LocalDate quarter = today.withDayOfMonth(1).minusMonths((today.getMonthValue() - 1) % 3);
        LastNQuartersDateRange range = new LastNQuartersDateRange(context);
        range.count = 2;
        assertEquals("LAST_N_QUARTERS", range.getName());
        assertNotNull(range.getStartValue());
        range.getEndValue();
        // With count 2, the range starts six months before the quarter start and ends at it, for
        // example 1 October to 1 April.
        assertEquals(List.of(quarter.minusMonths(6) + " 00:00:00", quarter + " 00:00:00"), rendered);
    }

    @Test
    void lastWeekRunsSundayToSunday() {
        // previousOrSame gives today when today is a Sunday. The week then runs from the Sunday
        // seven days earlier up to it.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        LastWeekPeriod week = new LastWeekPeriod(context);
        assertEquals("LAST_WEEK", week.getName());
        week.getStartValue();
        week.getEndValue();
        assertEquals(List.of(sunday.minusDays(7) + " 00:00:00", sunday + " 00:00:00"), rendered);
    }

    @Test
    void monthAndWeekdayArithmetic() {
        TickDateTime d = new TickDateTime(2024, 5, 31, 13, 0, 0);
        d.addMonths(-3);
        // Going three months back from 31 May reaches a February with no 31st, so the day is
        // clamped to 29 in the leap year 2024.
        assertEquals("2024-02-29", d.format("yyyy-MM-dd", null));
        assertEquals(4, d.getDayOfWeek());
        // Weekdays count from 0 for Sunday: 3 March 2024 is a Sunday, and 29 February 2024, a
        // Thursday, gives 4.
        assertEquals(0, new TickDateTime(2024, 3, 3, 0, 0, 0).getDayOfWeek());
        // One day past 29 February rolls over to 1 March.
        d.addDays(1);
        assertEquals(3, d.getMonth());
        assertEquals(1, d.getDay());
        assertEquals("2024-01-01 00:00:00", new QueryContext() { }.getDateTimeConverter().convert(new TickDateTime(2024, 1, 1, 0, 0, 0)));
    }
}

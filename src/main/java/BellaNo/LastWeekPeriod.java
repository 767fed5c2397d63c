package BellaNo;

/**
 * Gives the LAST_WEEK date range as two midnight datetimes. Each one counts back a number of days
 * from now that depends on getDayOfWeek. Both pass through the context's date-time converter.
 */
class LastWeekPeriod extends BaseDateRange
{
    public LastWeekPeriod(final QueryContext hiveConnection) {
        super(hiveConnection);
    }
    
    @Override
    public String getName() {
        return "LAST_WEEK";
    }
    
    @Override
    public TypedValue getStartValue() {
        final TickDateTime dt = new TickDateTime();
        // With getDayOfWeek() 3 the start is 10 days back and the end is 3 days back, so the two
        // bounds are always 7 days apart.
        dt.addDays(-1 * (dt.getDayOfWeek() + 7));
        final TickDateTime ret = new TickDateTime(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(ret));
    }
    
    @Override
    public TypedValue getEndValue() {
        final TickDateTime dt = new TickDateTime();
        dt.addDays(-1 * dt.getDayOfWeek());
        final TickDateTime ret = new TickDateTime(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(ret));
    }
}

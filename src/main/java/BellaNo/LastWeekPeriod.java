package BellaNo;

class LastWeekPeriod extends BaseDateRange
{
    public LastWeekPeriod(final QueryContext hiveConnection) {
        super(hiveConnection);
    }
    
    @Override
    public String getName() {
        return "LAST_WEEK";
    }
    
    /**
     * Goes back getDayOfWeek()+7 days and truncates to midnight. Example: day 3 gives 10 days
     * back.
     */
    @Override
    public TypedValue getStartValue() {
        final DateTimeValue2 dt = new DateTimeValue2();
        dt.addDays(-1 * (dt.getDayOfWeek() + 7));
        final DateTimeValue2 ret = new DateTimeValue2(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(ret));
    }
    
    /**
     * Goes back getDayOfWeek() days to midnight, so the range spans seven days. Example: day 3
     * gives 3 days back.
     */
    @Override
    public TypedValue getEndValue() {
        final DateTimeValue2 dt = new DateTimeValue2();
        dt.addDays(-1 * dt.getDayOfWeek());
        final DateTimeValue2 ret = new DateTimeValue2(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
        return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(ret));
    }
}

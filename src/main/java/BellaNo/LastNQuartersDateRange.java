package BellaNo;

class LastNQuartersDateRange extends BaseDateRange {
   public LastNQuartersDateRange(QueryContext context) {
      super(context);
   }

   @Override
   public String getName() {
      return "LAST_N_QUARTERS";
   }

   // First day of the quarter that lies the configured number of quarters before the current one
   @Override
   public TypedValue getStartValue() {
      int monthOffset = 3 * this.count;
      TickDateTime now = new TickDateTime();
      // Example in August with count 2: (8 - 1) % 3 = 1 month back to the quarter start, plus 6,
      // gives January 1.
      now.addMonths(-1 * ((now.getMonth() - 1) % 3 + monthOffset));
      TickDateTime start = new TickDateTime(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(start));
   }

   // First day of the current quarter
   @Override
   public TypedValue getEndValue() {
      TickDateTime now = new TickDateTime();
      // Example in August: one month back gives July 1, so the range ends at the start of the
      // current quarter and excludes it.
      now.addMonths(-1 * ((now.getMonth() - 1) % 3));
      TickDateTime end = new TickDateTime(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new TypedValue(SqlType.DATETIME, context.getDateTimeConverter().convert(end));
   }
}

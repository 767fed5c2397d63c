package BellaNo;

/**
 * Renders a date and time as the SQL literal text a data source takes.
 */
interface DateTimeConverter {

    String convert(TickDateTime value);
}

package BellaNo;

/**
 * What a query runs against: settings and value rendering of its data source.
 */
interface QueryContext {

    /** Renders date macros' bounds; by default as yyyy-MM-dd HH:mm:ss. */
    default DateTimeConverter getDateTimeConverter() {
        return value -> value.format("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT);
    }
}

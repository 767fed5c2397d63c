/*
 * Rewrites a string by parsing it between start and end with one ValueParser, then formatting the
 * parsed object with another.
 */
package BellaNo;

class ValueConverter {
    private ValueParser formatter;
    private ValueParser parser;
    private int start;
    private int end;

    public ValueConverter(ValueParser formatter, ValueParser parser, int start, int end) {
        this.formatter = formatter;
        // Both parsers are made lenient here, so neither may be null.
        this.formatter.setLenient(true);
        this.parser = parser;
        this.parser.setLenient(true);
        this.start = start;
        this.end = end;
    }

    public String convert(String value) throws ColumnException {
        Object object = parser.parse(value, start, end);
        return formatter.format(object);
    }
}

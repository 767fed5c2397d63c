package BellaNo;

import java.util.Locale;

/**
 * Options for writing a column or a table.
 */
public class ColumnDescriptor2 {
    /** Date pattern for values cast to text; empty means the default. */
    public String format;
    public Locale locale;
}

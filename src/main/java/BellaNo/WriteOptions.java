package BellaNo;

import java.util.Locale;

/**
 * Options for writing a column or a table.
 */
public class WriteOptions implements Cloneable {
    /** Date pattern for values cast to text; empty means the default. */
    public String format;
    public Locale locale;

    /** Bits of the changes allowed to a table: 1 schema changes at all, 4 type, 8 size, 0x10 drop, 0x20 rename. */
    public int options;

    /** Rows sent to the data source per batch; 0 sends them all in one batch. */
    public int limit;
    /** Whether the rows are written in one transaction. */
    public boolean transactional;
    /** How rows are removed: "SoftDelete" flags them as deleted, anything else deletes them. */
    public String mode;
    /** 1 leaves the columns' default values out of a created table. */
    public int ignoreDefaults;
    /** 1 takes the key columns from keyColumns instead of the columns' primary-key flags. */
    public int keyMode;
    public String[] keyColumns;

    public boolean hasOption(int option) {
        return (options & option) != 0;
    }

    /** A copy with the same values. */
    public WriteOptions copy() {
        try {
            return (WriteOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

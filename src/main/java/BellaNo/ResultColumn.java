/*
 * A server result column that adds no behaviour of its own. Each of its 22 arguments is passed
 * unchanged, in the same order, to ColumnDescriptor.
 */
package BellaNo;

import java.util.List;

/**
 * A column of a server result, as the result sets describe it.
 */
public class ResultColumn extends ColumnDescriptor {
    public ResultColumn(int ordinal, String catalog, String schema, String table, String source, String name, String label,
            int typeCode, int length, int precision, int scale, int displaySize, boolean key, boolean nullable,
            boolean autoIncrement, boolean searchable, boolean readOnly, boolean unsigned, boolean hidden, String description,
            Object defaultValue, List<String> attributes) {
        super(ordinal, catalog, schema, table, source, name, label, typeCode, length, precision, scale, displaySize, key,
                nullable, autoIncrement, searchable, readOnly, unsigned, hidden, description, defaultValue, attributes);
    }
}

package BellaNo;

/**
 * A result or table column's description.
 */
public class ColumnDescriptor {
    private final String name;
    private final String label;

    private String catalog;
    private String schema;
    private String table;
    private int ordinal;
    private int typeCode;
    private int length;
    private int precision;
    private int scale;
    private int radix;
    private boolean key;
    private boolean nullable;
    private boolean autoIncrement;
    private boolean searchable;
    private boolean readOnly;
    private boolean unsigned;
    private boolean hidden;
    private String description;
    private String defaultValue;
    private String typeName;

    /** A column as a type string or a source describes it. */
    public ColumnDescriptor(int ordinal, String catalog, String schema, String table, String name, int typeCode, int length,
            int precision, int scale, int radix, boolean key, boolean nullable, boolean autoIncrement, boolean searchable,
            boolean readOnly, boolean unsigned, boolean hidden, String description, String defaultValue, String typeName) {
        this(name, name);
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.typeCode = typeCode;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.radix = radix;
        this.key = key;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
        this.searchable = searchable;
        this.readOnly = readOnly;
        this.unsigned = unsigned;
        this.hidden = hidden;
        this.description = description;
        this.defaultValue = defaultValue;
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getDescription() {
        return description;
    }

    public ColumnDescriptor(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }
}

/*
 * Describes one result or table column, built from a full type description, from a result column
 * with its label, table alias, display size and attributes, or from a metadata listing row. Every
 * public constructor first calls the (name, label) constructor, which sets the two final fields,
 * and then fills in the rest. No field has a setter, so a changed column is a new object made
 * through the copy constructor or copyOf. Several getters read the same field, such as getTable
 * and getTableName, or getDescription and getRemarks.
 */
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
        // Passing the name twice makes the label equal the name, so getAlias returns null for
        // columns built here.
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

    /**
     * The table's alias in the statement; the type-description constructor leaves it null.
     */
    private String source;
    /**
     * Stays 0 for columns from the type-description constructor; the metadata constructor sets it
     * to the column size.
     */
    private int displaySize;
    /** Flat key, value, key, value list, e.g. "SystemDataType", "DATE". */
    private java.util.List<String> attributes;

    /** A result column: the table's source (alias), the label, display size and attributes besides. */
    public ColumnDescriptor(int ordinal, String catalog, String schema, String table, String source, String name, String label,
            int typeCode, int length, int precision, int scale, int displaySize, boolean key, boolean nullable,
            boolean autoIncrement, boolean searchable, boolean readOnly, boolean unsigned, boolean hidden, String description,
            Object defaultValue, java.util.List<String> attributes) {
        // Radix and typeName are not parameters here, so they stay 0 and null; the copy
        // constructor sets them afterwards.
        this(name, label);
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.typeCode = typeCode;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.key = key;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
        this.searchable = searchable;
        this.readOnly = readOnly;
        this.unsigned = unsigned;
        this.hidden = hidden;
        this.description = description;
        // Any object is accepted but only its toString text is kept; null stays null.
        this.defaultValue = defaultValue == null ? null : defaultValue.toString();
        this.source = source;
        this.displaySize = displaySize;
        // The list reference is stored as given, so later changes the caller makes to it show
        // through getAttribute.
        this.attributes = attributes;
    }

    /** The same column placed in the given catalog, schema, table and source. */
    protected ColumnDescriptor(ColumnDescriptor c, String catalog, String schema, String table, String source) {
        // The attributes list passes on by reference, so the copy and c share it.
        this(c.ordinal, catalog, schema, table, source, c.name, c.label, c.typeCode, c.length, c.precision, c.scale,
                c.displaySize, c.key, c.nullable, c.autoIncrement, c.searchable, c.readOnly, c.unsigned, c.hidden,
                c.description, c.defaultValue, c.attributes);
        // The delegated constructor has no slot for these two fields; without these lines the copy
        // would have radix 0 and a null typeName.
        this.radix = c.radix;
        this.typeName = c.typeName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getSource() {
        return source;
    }

    /** The value after the key in the attribute list, else for "IsUnsigned" the unsigned flag; null when absent. */
    public String getAttribute(String key) {
        // Reads the list two entries at a time, with the key at an even index and its value after
        // it; the i + 1 bound skips a trailing key that has no value. With ["SystemDataType",
        // "DATE"], getAttribute("SystemDataType") returns "DATE". A null key always throws,
        // because key.equals is called either here or below.
        if (attributes != null)
            for (int i = 0; i + 1 < attributes.size(); i += 2)
                if (key.equals(attributes.get(i))) return attributes.get(i + 1);
        // An IsUnsigned entry in the list wins over the flag; without one the flag comes back as
        // "true" or "false", so this key never yields null.
        return key.equals("IsUnsigned") ? String.valueOf(unsigned) : null;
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

    /**
     * Leaves every other field at its Java default; each of the other constructors calls this one
     * first.
     */
    public ColumnDescriptor(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    /** Whether the column tracks changes to its row: its "IsCdcColumn" attribute. */
    public boolean isCdcColumn() {
        // false is passed as the fallback for when the attribute is absent.
        return Strings.parseBoolean(getAttribute("IsCdcColumn"), false);
    }

    /** The label the column is given in place of its name; null when it has none. */
    public String getAlias() {
        // Only a null label, or one equal to the name under case-sensitive equals, counts as no
        // alias: name "id" with label "ID" returns "ID".
        return label == null || label.equals(name) ? null : label;
    }

    /**
     * Set only through the metadata constructor, which copyOf also uses; false otherwise.
     */
    private boolean generated;

    public String getTableName() {
        return table;
    }

    public String getColumnName() {
        return name;
    }

    /** The source's own name of the column type; null when not known. */
    public String getTypeName() {
        return typeName;
    }

    public int getDataType() {
        return typeCode;
    }

    public int getColumnSize() {
        return length;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * Like generated, these three are set only through the metadata constructor and are otherwise
     * false, false and null.
     */
    private boolean caseSensitive;
    private boolean writable;
    private Object extendedProperties;

    /** A column as metadata listings describe it. */
    public ColumnDescriptor(int ordinal, String catalog, String schema, String table, String source, String name, String label,
            int typeCode, int columnSize, int precision, int scale, boolean autoIncrement, boolean generated,
            boolean caseSensitive, boolean nullable, boolean readOnly, boolean writable, boolean key, String remarks,
            Object defaultValue, Object extendedProperties) {
        // The column size also becomes the display size. searchable is fixed to true, unsigned and
        // hidden to false, and attributes to null, so getAttribute returns "false" for IsUnsigned
        // and null for any other key.
        this(ordinal, catalog, schema, table, source, name, label, typeCode, columnSize, precision, scale, columnSize, key,
                nullable, autoIncrement, true, readOnly, false, false, remarks, defaultValue, null);
        this.generated = generated;
        this.caseSensitive = caseSensitive;
        this.writable = writable;
        this.extendedProperties = extendedProperties;
    }

    /** A copy of c with every described property given anew. */
    public static ColumnDescriptor copyOf(ColumnDescriptor c, int ordinal, String catalog, String schema, String table,
            String source, String name, String label, int typeCode, int columnSize, int displaySize, int precision, int scale,
            boolean autoIncrement, boolean caseSensitive, boolean nullable, boolean readOnly, boolean writable, boolean key,
            String remarks, Object defaultValue, Object extendedProperties) {
        // generated is the one property taken from c rather than from a parameter; radix, typeName
        // and c's attributes do not carry over.
        ColumnDescriptor d = new ColumnDescriptor(ordinal, catalog, schema, table, source, name, label, typeCode, columnSize,
                precision, scale, autoIncrement, c.generated, caseSensitive, nullable, readOnly, writable, key, remarks,
                defaultValue, extendedProperties);
        // Set after construction because the delegated constructor copies columnSize into the
        // display size.
        d.displaySize = displaySize;
        return d;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getTable() {
        return table;
    }

    /** The alias (source) the column's table has in the statement. */
    public String getTableAlias() {
        return source;
    }

    public String getColumnLabel() {
        return label;
    }

    public int getLength() {
        return length;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isWritable() {
        return writable;
    }

    /**
     * Reads the description field, so it always equals getDescription; the metadata constructor
     * stores its remarks argument there.
     */
    public String getRemarks() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Object getExtendedProperties() {
        return extendedProperties;
    }
}

package BellaNo;

/** A column of CREATE TABLE: name, type text with its size, nullability, default and key. */
public class ColumnDefinition {
    public String name;
    public String typeName;
    /** Size arguments as written, e.g. "255" or "10,2"; null when none. */
    public String size;
    /** Scale of a DECIMAL written after size; null when none. */
    public String scale;
    public boolean nullable = true;
    public boolean primaryKey;
    public boolean included = true;
    public boolean hasDefault;
    public Expression defaultValue;
    public String comment;

    public ColumnDefinition(String name, String typeName, String size) {
        this.name = name;
        this.typeName = typeName;
        this.size = size;
    }
}

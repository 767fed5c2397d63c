package BellaNo;

/**
 * One entry of a data source's type list: the JDBC type code it stores and how its DDL is written.
 */
public class SqlTypeInfo {
    public String typeName;
    public int dataType;
    /** Another type code the entry also stores; 0 when none. */
    public int alternateDataType;
    /** Largest length or precision. */
    public int maxSize;
    /** DDL text; {0} and {1} take the size or precision and the scale. */
    public String createFormat;
    /** Names of the DDL parameters ("length" or "precision, scale"); null when none. */
    public String createParams;
    public String genericTypeName;
    public boolean fixedSize;
    public boolean sizeOptional;
    public String defaultPrecision;
    public String defaultScale;
    public String[] aliases;
}

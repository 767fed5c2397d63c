package BellaNo;

/**
 * A struct's field: its wire id and its name.
 */
public interface TFieldIdEnum {
    short getThriftFieldId();

    String getFieldName();
}

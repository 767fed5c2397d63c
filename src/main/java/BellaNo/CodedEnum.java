package BellaNo;

/**
 * An enum with a numeric wire code.
 */
public interface CodedEnum {
    int getCode();
}

package BellaNo;

/**
 * Status code of a CLI-service call; the code is the wire value.
 */
public enum StatusCode implements CodedEnum {
    SUCCESS_STATUS, SUCCESS_WITH_INFO_STATUS, STILL_EXECUTING_STATUS, ERROR_STATUS, INVALID_HANDLE_STATUS;

    @Override
    public int getCode() {
        return ordinal();
    }

    /** An unknown code yields null. */
    public static StatusCode fromCode(int code) {
        return code >= 0 && code < values().length ? values()[code] : null;
    }
}

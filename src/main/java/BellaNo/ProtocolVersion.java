package BellaNo;

/**
 * CLI-service protocol versions: the Hive ones are 0 to 9, the Spark ones start at 0xA501.
 */
public enum ProtocolVersion {
    HIVE_CLI_SERVICE_PROTOCOL_V1(0), HIVE_CLI_SERVICE_PROTOCOL_V2(1), HIVE_CLI_SERVICE_PROTOCOL_V3(2),
    HIVE_CLI_SERVICE_PROTOCOL_V4(3), HIVE_CLI_SERVICE_PROTOCOL_V5(4), HIVE_CLI_SERVICE_PROTOCOL_V6(5),
    HIVE_CLI_SERVICE_PROTOCOL_V7(6), HIVE_CLI_SERVICE_PROTOCOL_V8(7), HIVE_CLI_SERVICE_PROTOCOL_V9(8),
    HIVE_CLI_SERVICE_PROTOCOL_V10(9),
    SPARK_CLI_SERVICE_PROTOCOL_V1(0xA501), SPARK_CLI_SERVICE_PROTOCOL_V2(0xA502), SPARK_CLI_SERVICE_PROTOCOL_V3(0xA503),
    SPARK_CLI_SERVICE_PROTOCOL_V4(0xA504), SPARK_CLI_SERVICE_PROTOCOL_V5(0xA505), SPARK_CLI_SERVICE_PROTOCOL_V6(0xA506);

    private final int value;

    ProtocolVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value yields null. */
    public static ProtocolVersion findByValue(int value) {
        for (ProtocolVersion v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}

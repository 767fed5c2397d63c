package BellaNo;

/**
 * A Thrift struct: its read and write pick the field-tagged or the tuple scheme by the protocol.
 */
public interface ThriftStruct extends ThriftSerializable {
}

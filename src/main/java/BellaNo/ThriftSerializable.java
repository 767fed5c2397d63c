package BellaNo;

/**
 * Something that reads itself from and writes itself to a Thrift protocol.
 */
public interface ThriftSerializable {
    void read(TProtocol iprot) throws QueryException;

    void write(TProtocol oprot) throws QueryException;
}

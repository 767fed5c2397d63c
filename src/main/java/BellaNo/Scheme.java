package BellaNo;

/**
 * One encoding of a struct type.
 */
public interface Scheme<T extends ThriftStruct> {
    void read(TProtocol iprot, T struct) throws QueryException;

    void write(TProtocol oprot, T struct) throws QueryException;
}

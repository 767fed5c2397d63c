package BellaNo;

import java.io.ByteArrayOutputStream;

/**
 * Generic utility for easily serializing objects into a byte array or Java String.
 */
public class ThriftSerializer {
    /**
     * All calls share one buffer and protocol, so serialize must run on one thread at a time.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final TransportBuffer transport = new TransportBuffer(buffer);
    private TProtocol protocol;

    /**
     * Creates a new serializer that uses the binary protocol by default.
     */
    public ThriftSerializer() {
        this(new ProtocolFactories.BinaryFactory());
    }

    /**
     * Creates a new serializer. It will use the protocol created by the
     * factory that is passed in.
     *
     * @param protocolFactory Factory to create a protocol
     */
    public ThriftSerializer(ProtocolFactory protocolFactory) {
        protocol = protocolFactory.createProtocol(transport);
    }

    /**
     * Serialize the Thrift object into a byte array. The process is simple,
     * just clear the byte array output, write the object into it, and grab the
     * raw bytes.
     *
     * @param base The object to serialize
     * @return Serialized object in byte[] format
     */
    public byte[] serialize(ThriftStruct base) throws QueryException {
        // Clears the buffer so the output holds only this object.
        buffer.reset();
        base.write(protocol);
        // toByteArray returns a copy, so later calls do not change an array already returned.
        return buffer.toByteArray();
    }

    /**
     * Serialize the Thrift object into a Java string, using the platform's
     * default character set for decoding the bytes.
     *
     * @param base The object to serialize
     */
    public String serializeToString(ThriftStruct base) throws QueryException {
        // Decodes with the platform default charset. Arbitrary binary output may not survive the
        // round trip to String.
        return new String(serialize(base));
    }
}

/*
 * Defines the read and write calls that struct schemes use to move Thrift values through an
 * encoding. Subclasses must supply the headers for messages, fields, lists, maps and sets, plus
 * every primitive value. The matching end calls default to doing nothing. getScheme lets a
 * protocol such as TTupleProtocol pick the tuple schemes instead of the field-tagged ones.
 */
package BellaNo;

import java.nio.ByteBuffer;

/**
 * Reads and writes the values of Thrift structs. Every method throws QueryException. Begin and
 * end markers that an encoding does not put on the wire are no-ops here.
 */
public abstract class TProtocol {
    /**
     * The scheme family structs use with this protocol: StandardSchemeBase.class selects the
     * field-tagged encoding, anything else the tuple encoding.
     */
    public Class getScheme() {
        // This is the default for every protocol that does not override it; TTupleProtocol returns
        // TupleSchemeBase.class instead.
        return StandardSchemeBase.class;
    }

    /**
     * Opens a message; the matching end call is a no-op unless a subclass overrides it.
     */
    public abstract void writeMessageBegin(MessageIdentifier message) throws QueryException;
    public void writeMessageEnd() throws QueryException { }
    public void writeStructBegin(TStruct struct) throws QueryException { }
    public void writeStructEnd() throws QueryException { }
    /**
     * Writes only the header; the field's value follows through the write call for its type.
     */
    public abstract void writeFieldBegin(TField field) throws QueryException;
    public void writeFieldEnd() throws QueryException { }
    /**
     * Ends a struct's field sequence; a reader sees it as a TField whose type is 0.
     */
    public abstract void writeFieldStop() throws QueryException;
    public abstract void writeListBegin(TList list) throws QueryException;
    public void writeListEnd() throws QueryException { }
    public abstract void writeMapBegin(TMap map) throws QueryException;
    public void writeMapEnd() throws QueryException { }
    public abstract void writeBool(boolean b) throws QueryException;
    public abstract void writeByte(byte b) throws QueryException;
    public abstract void writeI32(int i) throws QueryException;
    public abstract void writeI64(long l) throws QueryException;
    public abstract void writeString(String s) throws QueryException;
    public abstract void writeBinary(ByteBuffer buf) throws QueryException;

    public abstract MessageIdentifier readMessageBegin() throws QueryException;
    public void readMessageEnd() throws QueryException { }
    public abstract TStruct readStructBegin() throws QueryException;
    public void readStructEnd() throws QueryException { }
    public abstract TField readFieldBegin() throws QueryException;
    public void readFieldEnd() throws QueryException { }
    public abstract TList readListBegin() throws QueryException;
    public void readListEnd() throws QueryException { }
    public abstract TMap readMapBegin() throws QueryException;
    public void readMapEnd() throws QueryException { }
    /**
     * Sets share the list header shape, so this returns a TList with the element type and count.
     */
    public abstract TList readSetBegin() throws QueryException;
    public void readSetEnd() throws QueryException { }
    public abstract boolean readBool() throws QueryException;
    public abstract byte readByte() throws QueryException;
    public abstract short readI16() throws QueryException;
    public abstract int readI32() throws QueryException;
    public abstract long readI64() throws QueryException;
    public abstract double readDouble() throws QueryException;
    public abstract String readString() throws QueryException;
    public abstract ByteBuffer readBinary() throws QueryException;
}

package BellaNo;

import java.io.IOException;
import java.util.List;

/**
 * Writes the values of Writable records, each with its field name.
 */
public interface ProtocolWriter {
    void writeByte(byte b, String tag) throws IOException;

    void writeBool(boolean b, String tag) throws IOException;

    void writeInt(int i, String tag) throws IOException;

    void writeLong(long l, String tag) throws IOException;

    void writeString(String s, String tag) throws IOException;

    void writeBinary(byte[] b, String tag) throws IOException;

    void writeStruct(Writable r, String tag) throws IOException;

    void writeStructBegin(Writable r, String tag) throws IOException;

    void writeStructEnd(Writable r, String tag) throws IOException;

    void writeListBegin(List<?> l, String tag) throws IOException;

    void writeListEnd(List<?> l, String tag) throws IOException;

    long getBytesWritten();
}

package BellaNo;

import java.io.IOException;

/**
 * A record that writes itself through a ProtocolWriter.
 */
public interface Writable {
    void serialize(ProtocolWriter writer, String tag) throws IOException;
}

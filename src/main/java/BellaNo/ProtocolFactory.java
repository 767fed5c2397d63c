package BellaNo;

import java.io.Serializable;

/**
 * Builds a protocol over a stream. Implementations must be serializable.
 */
public interface ProtocolFactory extends Serializable {
   TProtocol createProtocol(AbstractStream stream);
}

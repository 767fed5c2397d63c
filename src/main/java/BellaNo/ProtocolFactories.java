package BellaNo;

/**
 * The protocol factories.
 */
public final class ProtocolFactories {
    private ProtocolFactories() {
    }

    /** Makes binary protocols. */
    public static class BinaryFactory implements ProtocolFactory {
        @Override
        public TProtocol createProtocol(AbstractStream stream) {
            return new BinaryProtocol(stream);
        }
    }
}

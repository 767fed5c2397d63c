package BellaNo;

/**
 * Base of the field-tagged schemes; its class is the token TProtocol.getScheme returns for them.
 */
public abstract class StandardSchemeBase<T extends ThriftStruct> implements Scheme<T> {
}

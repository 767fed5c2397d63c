package BellaNo;

/**
 * Base of the tuple schemes (presence bitset, then the set values).
 */
public abstract class TupleSchemeBase<T extends ThriftStruct> implements Scheme<T> {
}

package BellaNo;

/**
 * The binary encoding with the tuple schemes: structs write a presence bitset and then their set
 * values, without field headers.
 */
public class TTupleProtocol extends BinaryProtocol {
    public TTupleProtocol(AbstractStream stream) {
        super(stream);
    }

    @Override
    public Class getScheme() {
        return TupleSchemeBase.class;
    }
}

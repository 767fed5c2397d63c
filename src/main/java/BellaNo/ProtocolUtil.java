package BellaNo;

/**
 * Skips a value of any wire type, nested values included.
 */
public final class ProtocolUtil {
    private static final int MAX_DEPTH = 64;

    private ProtocolUtil() {
    }

    public static void skip(TProtocol prot, byte type) throws QueryException {
        skip(prot, type, MAX_DEPTH);
    }

    private static void skip(TProtocol prot, byte type, int depth) throws QueryException {
        if (depth <= 0) {
            throw new RequiredFieldException("Maximum skip depth exceeded");
        }
        switch (type) {
            case 2: prot.readBool(); break;
            case 3: prot.readByte(); break;
            case 4: prot.readDouble(); break;
            case 6: prot.readI16(); break;
            case 8: prot.readI32(); break;
            case 10: prot.readI64(); break;
            case 11: prot.readBinary(); break;
            case 12:
                prot.readStructBegin();
                while (true) {
                    TField field = prot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    skip(prot, field.type, depth - 1);
                    prot.readFieldEnd();
                }
                prot.readStructEnd();
                break;
            case 13: {
                TMap map = prot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType, depth - 1);
                    skip(prot, map.valueType, depth - 1);
                }
                prot.readMapEnd();
                break;
            }
            case 14: {
                TList set = prot.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(prot, set.elemType, depth - 1);
                }
                prot.readSetEnd();
                break;
            }
            case 15: {
                TList list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType, depth - 1);
                }
                prot.readListEnd();
                break;
            }
            default:
                throw new RequiredFieldException("Unrecognized type " + type);
        }
    }
}

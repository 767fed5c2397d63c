/*
 * A subclass passes a name and a Field array to the constructor. Values are then addressed by
 * array position, not by field id, through get and set. write validates first, then emits either
 * the tagged form through the protocol's struct and field calls, or the tuple form through
 * BinaryProtocol bitsets whenever the scheme is not StandardSchemeBase. read reverses either form.
 * Equality, hashing, ordering and toString all work over the same values array.
 */
package BellaNo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Base of the small CLI-service structs that other structs nest. Each declares its fields; read
 * and write use the field-tagged encoding or, with a tuple protocol, the required values, a
 * bitset of the optional ones and the set optional values. Values are kept in field order, null
 * when unset.
 */
abstract class NestedStruct implements ThriftStruct, Comparable {
    /** Wire type of a value; struct types carry their factory, containers their element types. */
    static final class Kind {
        /**
         * This code goes into each field's TField descriptor and selects the branch in readValue
         * and writeValue.
         */
        final byte type;
        /**
         * Tells BINARY apart from STRING, since both share type code 11.
         */
        final boolean binary;
        /**
         * Set only for struct kinds; key is set only for maps, and elem for lists and maps.
         */
        final Supplier<? extends ThriftStruct> factory;
        final Kind key;
        final Kind elem;

        private Kind(byte type, boolean binary, Supplier<? extends ThriftStruct> factory, Kind key, Kind elem) {
            this.type = type;
            this.binary = binary;
            this.factory = factory;
            this.key = key;
            this.elem = elem;
        }

        static final Kind BOOL = new Kind((byte) 2, false, null, null, null);
        static final Kind I32 = new Kind((byte) 8, false, null, null, null);
        static final Kind STRING = new Kind((byte) 11, false, null, null, null);
        static final Kind BINARY = new Kind((byte) 11, true, null, null, null);
        static final Kind BYTE = new Kind((byte) 3, false, null, null, null);
        static final Kind DOUBLE = new Kind((byte) 4, false, null, null, null);
        static final Kind I16 = new Kind((byte) 6, false, null, null, null);
        static final Kind I64 = new Kind((byte) 10, false, null, null, null);

        /**
         * Each call makes a new Kind, and the code here compares kinds only by type code, never by
         * identity.
         */
        static Kind struct(Supplier<? extends ThriftStruct> factory) {
            return new Kind((byte) 12, false, factory, null, null);
        }

        static Kind list(Kind elem) {
            return new Kind((byte) 15, false, null, null, elem);
        }

        static Kind map(Kind key, Kind elem) {
            return new Kind((byte) 13, false, null, key, elem);
        }
    }

    static final class Field {
        final TField desc;
        final Kind kind;
        final boolean required;

        /**
         * The descriptor takes its wire type from kind, so a field's tag always agrees with how
         * its value is encoded.
         */
        Field(int id, String name, Kind kind, boolean required) {
            this.desc = new TField(name, kind.type, (short) id);
            this.kind = kind;
            this.required = required;
        }
    }

    private final TStruct structDesc;
    private final Field[] fields;
    private final Object[] values;

    NestedStruct(String name, Field... fields) {
        this.structDesc = new TStruct(name);
        this.fields = fields;
        // One slot per declared field, kept parallel to fields.
        this.values = new Object[fields.length];
    }

    Object get(int index) {
        return values[index];
    }

    NestedStruct set(int index, Object value) {
        values[index] = value;
        return this;
    }

    public void validate() throws QueryException {
        for (int i = 0; i < fields.length; i++) {
            // Only required fields are checked; unset optional fields pass and are left out when
            // writing.
            if (fields[i].required && values[i] == null) {
                throw new RequiredFieldException("Required field '" + fields[i].desc.name + "' is unset! Struct:" + toString());
            }
        }
    }

    @Override
    public void read(TProtocol prot) throws QueryException {
        // Clearing first makes fields that are absent from the input end up null, instead of
        // keeping values from an earlier read.
        Arrays.fill(values, null);
        // Any scheme other than StandardSchemeBase counts as the tuple scheme, which then requires
        // prot to be a BinaryProtocol.
        boolean tuple = !StandardSchemeBase.class.equals(prot.getScheme());
        if (tuple) {
            List<Integer> optional = new ArrayList<>();
            for (int i = 0; i < fields.length; i++) {
                // Tuple order is: all required values in declaration order, then one bit per
                // optional field, then the present optional values, again in declaration order.
                if (fields[i].required) {
                    values[i] = readValue(prot, fields[i].kind, true);
                } else {
                    optional.add(i);
                }
            }
            // Bit j belongs to the j-th optional field. For example, with fields [required,
            // optional A, optional B], a set bit 1 alone means only B follows.
            BitSet present = ((BinaryProtocol) prot).readBitSet(optional.size());
            for (int j = 0; j < optional.size(); j++) {
                if (present.get(j)) {
                    values[optional.get(j)] = readValue(prot, fields[optional.get(j)].kind, true);
                }
            }
            // The tuple branch returns without calling validate.
            return;
        }
        prot.readStructBegin();
        // Loops until a field header of type 0, the stop marker that writeFieldStop emits.
        for (TField f = prot.readFieldBegin(); f.type != 0; f = prot.readFieldBegin()) {
            int i = indexOf(f.id);
            // Unknown ids, and ids whose wire type differs from the declared kind, are skipped
            // instead of failing the read.
            if (i >= 0 && fields[i].kind.type == f.type) {
                values[i] = readValue(prot, fields[i].kind, false);
            } else {
                ProtocolUtil.skip(prot, f.type);
            }
            prot.readFieldEnd();
        }
        prot.readStructEnd();
        // Validation runs only after the whole struct is consumed, so the protocol is already past
        // this struct when a missing required field is reported.
        validate();
    }

    @Override
    public void write(TProtocol prot) throws QueryException {
        // Validating first means a missing required field throws before any bytes are written.
        validate();
        if (!StandardSchemeBase.class.equals(prot.getScheme())) {
            BitSet present = new BitSet();
            // Counts every optional field, set or not, so bit positions match readBitSet's list.
            // For example, two optional fields with only the second set write bit 1 with a length
            // of 2.
            int optional = 0;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].required) {
                    writeValue(prot, fields[i].kind, values[i], true);
                } else if (values[i] != null) {
                    present.set(optional++);
                } else {
                    optional++;
                }
            }
            ((BinaryProtocol) prot).writeBitSet(present, optional);
            // A second pass writes the present optional values in declaration order, matching the
            // order read expects.
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].required && values[i] != null) {
                    writeValue(prot, fields[i].kind, values[i], true);
                }
            }
            return;
        }
        prot.writeStructBegin(structDesc);
        for (int i = 0; i < fields.length; i++) {
            // Null values are left out of the tagged form entirely; this is how unset fields are
            // encoded.
            if (values[i] != null) {
                prot.writeFieldBegin(fields[i].desc);
                writeValue(prot, fields[i].kind, values[i], false);
                prot.writeFieldEnd();
            }
        }
        prot.writeFieldStop();
        prot.writeStructEnd();
    }

    /**
     * A linear search by field id; -1 makes read skip the field.
     */
    private int indexOf(short id) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].desc.id == id) {
                return i;
            }
        }
        return -1;
    }

    private static Object readValue(TProtocol prot, Kind kind, boolean tuple) throws QueryException {
        switch (kind.type) {
            case 2: return prot.readBool();
            case 3: return prot.readByte();
            case 4: return prot.readDouble();
            case 6: return prot.readI16();
            case 8: return prot.readI32();
            case 10: return prot.readI64();
            case 11: return kind.binary ? prot.readBinary() : prot.readString();
            case 12: {
                // A fresh struct from the factory reads itself from the same protocol, so nested
                // structs follow the same scheme.
                ThriftStruct struct = kind.factory.get();
                struct.read(prot);
                return struct;
            }
            case 15: {
                // In tuple form, lists and maps carry only an i32 size; in tagged form, the begin
                // header carries the size and element types.
                int size = tuple ? prot.readI32() : prot.readListBegin().size;
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(prot, kind.elem, tuple));
                }
                if (!tuple) {
                    prot.readListEnd();
                }
                return list;
            }
            // Every type not listed above lands here. Kind.map is the only factory that gives code
            // 13, so this branch handles maps.
            default: {
                int size = tuple ? prot.readI32() : prot.readMapBegin().size;
                // Twice the entry count keeps the map below HashMap's default 0.75 load factor, so
                // it does not rehash while filling.
                Map<Object, Object> map = new HashMap<>(2 * size);
                for (int i = 0; i < size; i++) {
                    map.put(readValue(prot, kind.key, tuple), readValue(prot, kind.elem, tuple));
                }
                if (!tuple) {
                    prot.readMapEnd();
                }
                return map;
            }
        }
    }

    private static void writeValue(TProtocol prot, Kind kind, Object value, boolean tuple) throws QueryException {
        switch (kind.type) {
            case 2: prot.writeBool((Boolean) value); break;
            case 3: prot.writeByte((Byte) value); break;
            case 4: prot.writeI64(Double.doubleToLongBits((Double) value)); break;
            case 6: prot.writeByte((byte) ((Short) value >> 8)); prot.writeByte((byte) (short) (Short) value); break;
            case 8: prot.writeI32((Integer) value); break;
            case 10: prot.writeI64((Long) value); break;
            case 11:
                if (kind.binary) {
                    prot.writeBinary((ByteBuffer) value);
                } else {
                    prot.writeString((String) value);
                }
                break;
            // The nested struct writes itself, including its own validate call.
            case 12: ((ThriftStruct) value).write(prot); break;
            case 15: {
                List<?> list = (List<?>) value;
                if (tuple) {
                    prot.writeI32(list.size());
                } else {
                    prot.writeListBegin(new TList(kind.elem.type, list.size()));
                }
                for (Object e : list) {
                    writeValue(prot, kind.elem, e, tuple);
                }
                if (!tuple) {
                    prot.writeListEnd();
                }
                break;
            }
            default: {
                Map<?, ?> map = (Map<?, ?>) value;
                if (tuple) {
                    prot.writeI32(map.size());
                } else {
                    prot.writeMapBegin(new TMap(kind.key.type, kind.elem.type, map.size()));
                }
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    writeValue(prot, kind.key, e.getKey(), tuple);
                    writeValue(prot, kind.elem, e.getValue(), tuple);
                }
                if (!tuple) {
                    prot.writeMapEnd();
                }
            }
        }
    }

    public boolean isEqualTo(NestedStruct other) {
        // Requires the same concrete class and deeply equal values; deepEquals compares nested
        // arrays by content and other elements by their own equals.
        return other != null && other.getClass() == getClass() && Arrays.deepEquals(values, other.values);
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof NestedStruct && isEqualTo((NestedStruct) that);
    }

    @Override
    public int hashCode() {
        // Uses the same values array as equals, so equal structs hash alike.
        return Arrays.deepHashCode(values);
    }

    @Override
    public int compareTo(Object other) {
        // Structs of different classes are ordered by class name; structs of the same class
        // compare their value lists in field order.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        return Comparators.compareLists(Arrays.asList(values), Arrays.asList(((NestedStruct) other).values));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(structDesc.name).append('(');
        boolean first = true;
        for (int i = 0; i < fields.length; i++) {
            // Required fields always print, even as null, and unset optional fields are omitted;
            // for example, a struct named T with required a=1 and an unset optional b prints
            // T(a:1).
            if (values[i] != null || fields[i].required) {
                sb.append(first ? "" : ", ").append(fields[i].desc.name).append(':');
                // ByteBuffer values are printed through Comparators.appendByteBuffer instead of
                // through their own toString.
                if (values[i] instanceof ByteBuffer) {
                    Comparators.appendByteBuffer((ByteBuffer) values[i], sb);
                } else {
                    sb.append(values[i]);
                }
                first = false;
            }
        }
        return sb.append(')').toString();
    }
}

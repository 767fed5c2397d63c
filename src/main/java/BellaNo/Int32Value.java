/*
 * Holds one optional 32-bit integer as a serializable struct whose set state is kept apart from
 * the value. Equality, hashing and ordering check the set flag first, so the number of an unset
 * value is ignored. write and read pick the field-tagged standard scheme or the compact tuple
 * scheme from protocol.getScheme(). Both schemes emit the value only when it is set and mark it
 * set when they read it. The static initializer registers the field metadata for the class when
 * the class loads.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Int32Value implements ThriftStruct, Serializable, Cloneable, Comparable {
    /**
     * Descriptors used by the standard scheme: the struct name, and field id 1 with type code 8.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TI32Value");
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte) 8, (short) 1);
    /**
     * Each factory creates a new scheme object on every getScheme call.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new Int32ValueStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new Int32ValueTupleSchemeFactory();
    private static final _Fields[] ALL_FIELDS = {_Fields.VALUE};
    /**
     * Public field; assigning it directly leaves bit 0 of __isset_bitfield clear, so write omits
     * it and equals ignores it until setValueIsSet(true) is called.
     */
    public int value;
    /**
     * Bit 0 records whether value is set.
     */
    private byte __isset_bitfield = 0;

    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        Map map = new EnumMap(_Fields.class);
        // Type code 8 matches VALUE_FIELD_DESC and the type checked in the standard scheme's read.
        map.put(_Fields.VALUE, new FieldMetaData("value", (byte) 2, new FieldValueMetaData((byte) 8)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(Int32Value.class, metaDataMap);
    }

    public int getValue() {
        return this.value;
    }

    public boolean isValueSet() {
        return BitUtils.isBitSet(this.__isset_bitfield, 0);
    }

    /**
     * Only flips the flag; clearing it leaves the stored number in place.
     */
    public void setValueIsSet(boolean isSet) {
        this.__isset_bitfield = BitUtils.setBit(this.__isset_bitfield, 0, isSet);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else {
            return other instanceof Int32Value ? this.equalsValue((Int32Value) other) : false;
        }
    }

    public boolean equalsValue(Int32Value other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            boolean thisSet = this.isValueSet();
            boolean otherSet = other.isValueSet();
            // The set flags must match; when both are unset the instances are equal whatever value
            // holds. For example, unset 5 and unset 7 compare equal.
            if (thisSet || otherSet) {
                if (!thisSet || !otherSet) {
                    return false;
                }

                if (this.value != other.value) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        byte seed = 1;
        // Mirrors equals: unset gives 8191 + 524287 = 532478; set with value 3 gives 8191 * (8191
        // + 131071) + 3 = 1140695045. Larger values wrap around in int arithmetic.
        int hash = 8191 * seed + (this.isValueSet() ? 131071 : 524287);
        if (this.isValueSet()) {
            hash = 8191 * hash + value;
        }
        return hash;
    }

    public int compareValue(Int32Value other) {
        // Different runtime classes are ordered by class name; a null other throws
        // NullPointerException.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int result = 0;
            // Boolean ordering puts unset before set; the numbers are compared only when both are
            // set.
            result = Boolean.valueOf(this.isValueSet()).compareTo(other.isValueSet());
            if (result != 0) {
                return result;
            } else {
                if (this.isValueSet()) {
                    result = Comparators.compareInts(this.value, other.value);
                    if (result != 0) {
                        return result;
                    }
                }

                return 0;
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws QueryException {
        // The scheme is chosen per call from the protocol, so one instance can be written in
        // either format.
        getScheme(protocol).write(protocol, this);
    }

    @Override
    public void read(TProtocol protocol) throws QueryException {
        getScheme(protocol).read(protocol, this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TI32Value(");
        byte first = 1;
        if (this.isValueSet()) {
            builder.append("value:");
            builder.append(this.value);
            first = 0;
        }

        builder.append(")");
        return builder.toString();
    }

    public void validate() throws QueryException {
    }

    private static <S extends Scheme> S getScheme(TProtocol protocol) {
        // The standard scheme is used only when the protocol reports StandardSchemeBase.class; any
        // other answer selects the tuple scheme.
        return (S) (protocol.getScheme() == StandardSchemeBase.class ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    @Override
    public int compareTo(Object other) {
        // Casts, so an argument that is not an Int32Value throws ClassCastException.
        return this.compareValue((Int32Value) other);
    }

    static class Int32ValueTupleScheme extends TupleSchemeBase<Int32Value> {
        private Int32ValueTupleScheme() {
        }

        @Override
        public void write(TProtocol protocol, Int32Value struct) throws QueryException {
            // Tuple format: one presence bit, then the value only if it is set. Reader and writer
            // must agree on that one-bit width.
            BinaryProtocol tupleProtocol = (BinaryProtocol) protocol;
            BitSet optionals = new BitSet();
            if (struct.isValueSet()) {
                optionals.set(0);
            }

            tupleProtocol.writeBitSet(optionals, 1);
            if (struct.isValueSet()) {
                tupleProtocol.writeI32(struct.value);
            }

        }

        @Override
        public void read(TProtocol protocol, Int32Value struct) throws QueryException {
            BinaryProtocol tupleProtocol = (BinaryProtocol) protocol;
            // A clear bit leaves the struct's current value and flag unchanged.
            BitSet incoming = tupleProtocol.readBitSet(1);
            if (incoming.get(0)) {
                struct.value = tupleProtocol.readI32();
                struct.setValueIsSet(true);
            }
        }
    }

    static class Int32ValueTupleSchemeFactory implements SchemeFactory {
        private Int32ValueTupleSchemeFactory() {
        }

        public Int32ValueTupleScheme newScheme() {
            return new Int32ValueTupleScheme();
        }

        @Override
        public Scheme getScheme() {
            return this.newScheme();
        }
    }

    static class Int32ValueStandardScheme extends StandardSchemeBase {
        private Int32ValueStandardScheme() {
        }

        public void read(TProtocol protocol, Int32Value struct) throws QueryException {
            protocol.readStructBegin();

            // The only way out of these loops is the return on a type 0 field, after readStructEnd
            // and validate.
            while (true) {
                while (true) {
                    TField field = protocol.readFieldBegin();
                    if (field.type == 0) {
                        protocol.readStructEnd();
                        struct.validate();
                        return;
                    }

                    switch (field.id) {
                        case 1:
                            // A field id 1 with any other type falls through to default and is
                            // skipped, as are unknown ids.
                            if (field.type == 8) {
                                struct.value = protocol.readI32();
                                struct.setValueIsSet(true);
                                break;
                            }
                        default:
                            ProtocolUtil.skip(protocol, field.type);
                    }

                    protocol.readFieldEnd();
                }
            }
        }

        public void write(TProtocol protocol, Int32Value struct) throws QueryException {
            // validate has an empty body, so it never rejects a struct here.
            struct.validate();
            protocol.writeStructBegin(Int32Value.STRUCT_DESC);
            if (struct.isValueSet()) {
                protocol.writeFieldBegin(Int32Value.VALUE_FIELD_DESC);
                protocol.writeI32(struct.value);
                protocol.writeFieldEnd();
            }

            // The stop field is written even when value is unset, which gives an empty struct.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public void write(TProtocol protocol, ThriftStruct struct) throws QueryException {
            // Bridge overloads from the base class; they cast, so a struct of another type throws
            // ClassCastException.
            write(protocol, (Int32Value) struct);
        }

        @Override
        public void read(TProtocol protocol, ThriftStruct struct) throws QueryException {
            read(protocol, (Int32Value) struct);
        }
    }

    static class Int32ValueStandardSchemeFactory implements SchemeFactory {
        private Int32ValueStandardSchemeFactory() {
        }

        public Int32ValueStandardScheme newScheme() {
            return new Int32ValueStandardScheme();
        }

        @Override
        public Scheme getScheme() {
            return this.newScheme();
        }
    }

    public static enum _Fields implements TFieldIdEnum {
        VALUE((short) 1, "value");

        /**
         * Field-name lookup, filled once from every enum constant by the static block below.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        private _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            Iterator iterator = EnumSet.allOf(Int32Value._Fields.class).iterator();

            while (iterator.hasNext()) {
                _Fields field = (_Fields) iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}

/*
 * Holds one optional string as a serializable struct whose set state is simply whether value is
 * non-null. Equality, hashing and ordering check that state first and compare the strings only
 * when both are present. write and read choose the field-tagged standard scheme or the compact
 * tuple scheme from protocol.getScheme(), and each writes the string only when it is present. The
 * static initializer registers the field metadata for the class when the class loads.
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

public class StringValue implements ThriftStruct, Serializable, Cloneable, Comparable {
    /**
     * Descriptors used by the standard scheme: the struct name, and field id 1 with type code 11.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TStringValue");
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte) 11, (short) 1);
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StringValueStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new StringValueTupleSchemeFactory();
    private static final _Fields[] ALL_FIELDS = {_Fields.VALUE};
    /**
     * Public field; setting it to null is the same as clearing the set flag.
     */
    public String value;

    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        Map map = new EnumMap(_Fields.class);
        map.put(_Fields.VALUE, new FieldMetaData("value", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(StringValue.class, metaDataMap);
    }

    public String getValue() {
        return this.value;
    }

    public boolean isValueSet() {
        // There is no separate flag: null means unset.
        return this.value != null;
    }

    public void setValueIsSet(boolean isSet) {
        // Passing true changes nothing, because only a non-null value counts as set; passing false
        // discards the string.
        if (!isSet) {
            this.value = null;
        }

    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else {
            return other instanceof StringValue ? this.equalsValue((StringValue) other) : false;
        }
    }

    public boolean equalsValue(StringValue other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            boolean thisSet = this.isValueSet();
            boolean otherSet = other.isValueSet();
            // Two nulls count as equal; otherwise both must be non-null and equal by
            // String.equals, so the comparison is case-sensitive.
            if (thisSet || otherSet) {
                if (!thisSet || !otherSet) {
                    return false;
                }

                if (!this.value.equals(other.value)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        byte seed = 1;
        // Unset gives 8191 + 524287 = 532478; set with "a", whose hashCode is 97, gives 8191 *
        // 139262 + 97 = 1140695139. Larger string hashes wrap in int arithmetic.
        int hash = 8191 * seed + (this.isValueSet() ? 131071 : 524287);
        if (this.isValueSet()) {
            hash = 8191 * hash + this.value.hashCode();
        }

        return hash;
    }

    public int compareValue(StringValue other) {
        // Different runtime classes are ordered by class name; a null other throws
        // NullPointerException.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int result = 0;
            // Null values sort before non-null ones; the strings are compared only when both are
            // present.
            result = Boolean.valueOf(this.isValueSet()).compareTo(other.isValueSet());
            if (result != 0) {
                return result;
            } else {
                if (this.isValueSet()) {
                    result = Comparators.compareStrings(this.value, other.value);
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
        // The scheme is chosen per call from the protocol, as in read.
        getScheme(protocol).write(protocol, this);
    }

    @Override
    public void read(TProtocol protocol) throws QueryException {
        getScheme(protocol).read(protocol, this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TStringValue(");
        if (this.isValueSet()) {
            builder.append("value:");
            if (this.value == null) {
                builder.append("null");
            } else {
                builder.append(this.value);
            }
        }

        builder.append(")");
        return builder.toString();
    }

    public void validate() throws QueryException {
    }

    private static <S extends Scheme> S getScheme(TProtocol protocol) {
        // The standard scheme is used only when the protocol reports StandardSchemeBase.class;
        // otherwise the tuple scheme is used.
        return (S) (protocol.getScheme() == StandardSchemeBase.class ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    @Override
    public int compareTo(Object other) {
        // Casts, so an argument that is not a StringValue throws ClassCastException.
        return this.compareValue((StringValue) other);
    }

    static class StringValueTupleScheme extends TupleSchemeBase<StringValue> {
        private StringValueTupleScheme() {
        }

        @Override
        public void write(TProtocol protocol, StringValue struct) throws QueryException {
            // Tuple format: one presence bit, then the string only when it is non-null.
            BinaryProtocol tupleProtocol = (BinaryProtocol) protocol;
            BitSet optionals = new BitSet();
            if (struct.isValueSet()) {
                optionals.set(0);
            }

            tupleProtocol.writeBitSet(optionals, 1);
            if (struct.isValueSet()) {
                tupleProtocol.writeString(struct.value);
            }

        }

        @Override
        public void read(TProtocol protocol, StringValue struct) throws QueryException {
            BinaryProtocol tupleProtocol = (BinaryProtocol) protocol;
            // A clear bit leaves the current value as it is. After a read, the string itself marks
            // the field set, since setValueIsSet(true) changes nothing.
            BitSet incoming = tupleProtocol.readBitSet(1);
            if (incoming.get(0)) {
                struct.value = tupleProtocol.readString();
                struct.setValueIsSet(true);
            }
        }
    }

    static class StringValueTupleSchemeFactory implements SchemeFactory {
        private StringValueTupleSchemeFactory() {
        }

        public StringValueTupleScheme newScheme() {
            return new StringValueTupleScheme();
        }

        @Override
        public Scheme getScheme() {
            return this.newScheme();
        }
    }

    static class StringValueStandardScheme extends StandardSchemeBase {
        private StringValueStandardScheme() {
        }

        public void read(TProtocol protocol, StringValue struct) throws QueryException {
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
                            if (field.type == 11) {
                                struct.value = protocol.readString();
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

        public void write(TProtocol protocol, StringValue struct) throws QueryException {
            struct.validate();
            protocol.writeStructBegin(StringValue.STRUCT_DESC);
            // Both checks come down to value != null; an unset value writes only the stop field.
            if (struct.value != null && struct.isValueSet()) {
                protocol.writeFieldBegin(StringValue.VALUE_FIELD_DESC);
                protocol.writeString(struct.value);
                protocol.writeFieldEnd();
            }

            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        @Override
        public void write(TProtocol protocol, ThriftStruct struct) throws QueryException {
            // Bridge overloads from the base class; they cast, so a struct of another type throws
            // ClassCastException.
            write(protocol, (StringValue) struct);
        }

        @Override
        public void read(TProtocol protocol, ThriftStruct struct) throws QueryException {
            read(protocol, (StringValue) struct);
        }
    }

    static class StringValueStandardSchemeFactory implements SchemeFactory {
        private StringValueStandardSchemeFactory() {
        }

        public StringValueStandardScheme newScheme() {
            return new StringValueStandardScheme();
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
            Iterator iterator = EnumSet.allOf(StringValue._Fields.class).iterator();

            while (iterator.hasNext()) {
                _Fields field = (_Fields) iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}

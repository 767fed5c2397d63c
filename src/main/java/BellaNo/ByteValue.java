/*
 * Holds one optional byte and serializes it through a protocol. Bit 0 of setFields records whether
 * the byte is present, so an unset value stays distinct from a stored zero. read and write choose
 * a scheme from the protocol's getScheme. The standard scheme writes tagged fields ended by a stop
 * marker. The tuple scheme writes a one-bit presence set followed by the byte. equals, hashCode
 * and compareTo check presence first and look at the byte only when it is set. The static block
 * registers the field metadata with FieldMetaData when the class loads.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ByteValue implements ThriftStruct, Serializable, Cloneable, Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TByteValue");
    private static final TField VALUE_FIELD_DESC = new TField("value", (byte)3, (short)1);
    private static final SchemeFactory standardScheme;
    private static final SchemeFactory tupleScheme;
    /**
     * Assigning this field directly does not mark it present. Call setValueIsSet(true) as well, as
     * both read schemes do, or write, toString, equals, hashCode and compareTo will all treat it
     * as absent.
     */
    public byte value;
    private byte setFields;
    private static final Fields[] optionals;
    public static final Map<Fields, FieldMetaData> metaDataMap;

    public byte getValue() {
        return this.value;
    }

    public boolean isSetValue() {
        return BitUtils.isBitSet(this.setFields, 0);
    }

    public void setValueIsSet(boolean value) {
        this.setFields = BitUtils.setBit(this.setFields, 0, value);
    }

    public boolean equals(Object that) {
        return that == null ? false : (that instanceof ByteValue ? this.isEqualTo((ByteValue)that) : false);
    }

    /**
     * Two instances with the value unset are equal whatever bytes they hold. One set and one unset
     * are never equal. Two set values are compared by byte.
     */
    public boolean isEqualTo(ByteValue other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            boolean this_present_value = this.isSetValue();
            boolean other_present_value = other.isSetValue();
            if (this_present_value || other_present_value) {
                if (!this_present_value || !other_present_value) {
                    return false;
                }

                if (this.value != other.value) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Presence is folded in before the value. With value 5 set: 1*8191+131071 = 139262, then
     * 139262*8191+5 = 1140695047. With the value unset the result is 1*8191+524287 = 532478,
     * however the stored byte is set.
     */
    public int hashCode() {
        int hashCode = 1;
        hashCode = hashCode * 8191 + (this.isSetValue() ? 131071 : 524287);
        if (this.isSetValue()) {
            hashCode = hashCode * 8191 + this.value;
        }

        return hashCode;
    }

    /**
     * other must be non-null, because getClass is called on it. Objects of different runtime
     * classes are ordered by class name. Unset orders before set, since Boolean false compares
     * below true. When both are set, the bytes decide through Comparators.compareBytes.
     */
    public int compareToTyped(ByteValue other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            lastComparison = Boolean.valueOf(this.isSetValue()).compareTo(other.isSetValue());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetValue()) {
                    lastComparison = Comparators.compareBytes(this.value, other.value);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                return 0;
            }
        }
    }

    public void read(TProtocol iprot) throws QueryException {
        schemeFor(iprot).read(iprot, this);
    }

    public void write(TProtocol oprot) throws QueryException {
        schemeFor(oprot).write(oprot, this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("TByteValue(");
        boolean first = true;
        if (this.isSetValue()) {
            sb.append("value:");
            sb.append(this.value);
            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Accepts every state. The standard scheme still calls it after reading and before writing.
     */
    public void validate() throws QueryException {
    }

    /**
     * Only a protocol whose getScheme equals StandardSchemeBase gets the standard scheme. Every
     * other protocol gets the tuple scheme. A new scheme object is created on every read or write.
     */
    private static <S extends Scheme> S schemeFor(TProtocol proto) {
        return (StandardSchemeBase.class.equals(proto.getScheme()) ? standardScheme : tupleScheme).getScheme();
    }

    /**
     * Any argument that is not a ByteValue fails the cast with ClassCastException.
     */
    public int compareTo(Object other) {
        return this.compareToTyped((ByteValue)other);
    }

    static {
        standardScheme = new StandardSchemeFactory();
        tupleScheme = new TupleSchemeFactory();
        optionals = new Fields[]{ByteValue.Fields.VALUE};
        Map<Fields, FieldMetaData> tmpMap = new EnumMap(Fields.class);
        tmpMap.put(ByteValue.Fields.VALUE, new FieldMetaData("value", (byte)2, new FieldValueMetaData((byte)3)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ByteValue.class, metaDataMap);
    }

    public static enum Fields implements TFieldIdEnum {
        VALUE((short)1, "value");

        private static final Map<String, Fields> byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        private Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        static {
            for (Fields option : EnumSet.allOf(Fields.class)) {
                byName.put(option.getFieldName(), option);
            }

        }
    }

    static class StandardScheme extends StandardSchemeBase {
        private StandardScheme() {
        }

        /**
         * Reads field headers until one with type 0, which ends the struct and triggers validate.
         * Field id 1 with the type code used in VALUE_FIELD_DESC fills value and marks it set.
         * Field id 1 with another type, or any other id, is skipped, so extra fields from a writer
         * are tolerated. readFieldEnd follows every non-stop field, including skipped ones.
         */
        public void read(TProtocol prot, ByteValue struct) throws QueryException {
            prot.readStructBegin();

            while(true) {
                TField schemeField = prot.readFieldBegin();
                if (schemeField.type == 0) {
                    prot.readStructEnd();
                    struct.validate();
                    return;
                }

                switch(schemeField.id) {
                case 1:
                    if (schemeField.type == 3) {
                        struct.value = prot.readByte();
                        struct.setValueIsSet(true);
                        break;
                    }

                    ProtocolUtil.skip(prot, schemeField.type);
                    break;
                default:
                    ProtocolUtil.skip(prot, schemeField.type);
                }

                prot.readFieldEnd();
            }
        }

        /**
         * When the value is unset, no field is written at all. A reader then leaves it unset
         * rather than reading a zero.
         */
        public void write(TProtocol prot, ByteValue struct) throws QueryException {
            struct.validate();
            prot.writeStructBegin(ByteValue.STRUCT_DESC);
            if (struct.isSetValue()) {
                prot.writeFieldBegin(ByteValue.VALUE_FIELD_DESC);
                prot.writeByte(struct.value);
                prot.writeFieldEnd();
            }

            prot.writeFieldStop();
            prot.writeStructEnd();
        }

        @Override
        public void write(TProtocol prot, ThriftStruct struct) throws QueryException {
            this.write(prot, (ByteValue)struct);
        }

        @Override
        public void read(TProtocol prot, ThriftStruct struct) throws QueryException {
            this.read(prot, (ByteValue)struct);
        }
    }

    static class StandardSchemeFactory implements SchemeFactory {
        private StandardSchemeFactory() {
        }

        public StandardScheme getScheme() {
            return new StandardScheme();
        }
    }

    static class TupleScheme extends TupleSchemeBase<ByteValue> {
        private TupleScheme() {
        }

        @Override
        public void write(TProtocol prot, ByteValue struct) throws QueryException {
            // The cast means this scheme works only when the protocol is a BinaryProtocol. Any
            // other protocol throws ClassCastException.
            BinaryProtocol oprot = (BinaryProtocol)prot;
            BitSet optionals = new BitSet();
            if (struct.isSetValue()) {
                optionals.set(0);
            }

            // Writing and reading must keep the same order: the one-bit presence set comes first,
            // then the byte only when bit 0 is set.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetValue()) {
                oprot.writeByte(struct.value);
            }

        }

        @Override
        public void read(TProtocol prot, ByteValue struct) throws QueryException {
            BinaryProtocol iprot = (BinaryProtocol)prot;
            BitSet incoming = iprot.readBitSet(1);
            // When bit 0 is clear, the struct is left untouched, including any earlier value and
            // its presence flag.
            if (incoming.get(0)) {
                struct.value = iprot.readByte();
                struct.setValueIsSet(true);
            }

        }
    }

    static class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
        }

        public TupleScheme getScheme() {
            return new TupleScheme();
        }
    }
}

/*
 * Holds one result link as a Thrift-style struct: a string link plus four long values for expiry,
 * starting row offset, row count and byte count, and moves it to and from a TProtocol. read and
 * write choose one of two nested schemes through getScheme: the standard scheme writes tagged
 * fields and checks on read that every field arrived, while the tuple scheme writes and reads the
 * five values back to back with no tags. Presence of fileLink is tracked by null, and presence of
 * the four longs by bits in issetBitfield that both readers raise. Equality, hashing, ordering and
 * text output are defined over the same five fields.
 */
package BellaNo;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ArrowResultLink implements ThriftStruct, Serializable, Cloneable, Comparable {
    /**
     * Descriptors the standard writer emits; each field descriptor pairs a name with a type code
     * (11 for the string, 10 for the longs) and the field id 1 to 5 that the standard reader
     * switches on.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TSparkArrowResultLink");
    private static final TField FILE_LINK_FIELD_DESC = new TField("fileLink", (byte) 11, (short) 1);
    private static final TField EXPIRY_TIME_FIELD_DESC = new TField("expiryTime", (byte) 10, (short) 2);
    private static final TField START_ROW_OFFSET_FIELD_DESC = new TField("startRowOffset", (byte) 10, (short) 3);
    private static final TField ROW_COUNT_FIELD_DESC = new TField("rowCount", (byte) 10, (short) 4);
    private static final TField BYTES_NUM_FIELD_DESC = new TField("bytesNum", (byte) 10, (short) 5);
    /**
     * One factory per encoding; getScheme asks the chosen factory for a fresh scheme instance on
     * every read and write.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new ArrowResultLinkStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new ArrowResultLinkTupleSchemeFactory();
    /**
     * The value fields are public, but assigning a long directly does not raise its bit in
     * issetBitfield, so the isSet methods and compareToStruct only see it as set after the
     * matching setXxxIsSet(true).
     */
    public String fileLink;
    public long expiryTime;
    public long startRowOffset;
    public long rowCount;
    public long bytesNum;
    /**
     * Bit 0 marks expiryTime, bit 1 startRowOffset, bit 2 rowCount and bit 3 bytesNum as set;
     * fileLink needs no bit because null already means unset.
     */
    private byte issetBitfield = 0;
    /**
     * Per-field metadata, built once in the static block at the end of the class and read-only
     * once wrapped.
     */
    public static final Map<Fields, FieldMetaData> metaDataMap;

    public String getFileLink() {
        return this.fileLink;
    }

    public boolean isSetFileLink() {
        return this.fileLink != null;
    }

    /**
     * Passing true changes nothing, since fileLink counts as set simply by being non-null; passing
     * false clears it to null.
     */
    public void setFileLinkIsSet(boolean value) {
        if (!value) {
            this.fileLink = null;
        }
    }

    /**
     * The bit is raised only through setExpiryTimeIsSet(true), which both readers call right after
     * reading the value.
     */
    public boolean isSetExpiryTime() {
        return BitUtils.isBitSet(this.issetBitfield, 0);
    }

    public void setExpiryTimeIsSet(boolean value) {
        this.issetBitfield = BitUtils.setBit(this.issetBitfield, 0, value);
    }

    public boolean isSetStartRowOffset() {
        return BitUtils.isBitSet(this.issetBitfield, 1);
    }

    public void setStartRowOffsetIsSet(boolean value) {
        this.issetBitfield = BitUtils.setBit(this.issetBitfield, 1, value);
    }

    public long getRowCount() {
        return this.rowCount;
    }

    public boolean isSetRowCount() {
        return BitUtils.isBitSet(this.issetBitfield, 2);
    }

    public void setRowCountIsSet(boolean value) {
        this.issetBitfield = BitUtils.setBit(this.issetBitfield, 2, value);
    }

    public long getBytesNum() {
        return this.bytesNum;
    }

    public boolean isSetBytesNum() {
        return BitUtils.isBitSet(this.issetBitfield, 3);
    }

    public void setBytesNumIsSet(boolean value) {
        this.issetBitfield = BitUtils.setBit(this.issetBitfield, 3, value);
    }

    /**
     * Null and objects of other types are unequal; any ArrowResultLink is compared field by field
     * through equalsStruct.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ArrowResultLink) {
            return this.equalsStruct((ArrowResultLink) that);
        }
        return false;
    }

    public boolean equalsStruct(ArrowResultLink that) {
        if (that == null) {
            return false;
        }
        if (this == that) {
            return true;
        }
        // fileLink matters only when present on either side: both null is a match, exactly one
        // null is a mismatch, otherwise the strings must be equal.
        boolean this_present_fileLink = this.isSetFileLink();
        boolean that_present_fileLink = that.isSetFileLink();
        if (this_present_fileLink || that_present_fileLink) {
            if (!this_present_fileLink || !that_present_fileLink) {
                return false;
            }
            if (!this.fileLink.equals(that.fileLink)) {
                return false;
            }
        }
        // With both presence values fixed at 1, only the value test decides, so the four longs are
        // compared by value alone regardless of issetBitfield; two links with null fileLink and
        // all longs 0 are equal even if only one has its bits raised.
        int this_present_expiryTime = 1;
        int that_present_expiryTime = 1;
        if (this_present_expiryTime != 0 || that_present_expiryTime != 0) {
            if (this_present_expiryTime == 0 || that_present_expiryTime == 0) {
                return false;
            }
            if (this.expiryTime != that.expiryTime) {
                return false;
            }
        }
        int this_present_startRowOffset = 1;
        int that_present_startRowOffset = 1;
        if (this_present_startRowOffset != 0 || that_present_startRowOffset != 0) {
            if (this_present_startRowOffset == 0 || that_present_startRowOffset == 0) {
                return false;
            }
            if (this.startRowOffset != that.startRowOffset) {
                return false;
            }
        }
        int this_present_rowCount = 1;
        int that_present_rowCount = 1;
        if (this_present_rowCount != 0 || that_present_rowCount != 0) {
            if (this_present_rowCount == 0 || that_present_rowCount == 0) {
                return false;
            }
            if (this.rowCount != that.rowCount) {
                return false;
            }
        }
        int this_present_bytesNum = 1;
        int that_present_bytesNum = 1;
        if (this_present_bytesNum != 0 || that_present_bytesNum != 0) {
            if (this_present_bytesNum == 0 || that_present_bytesNum == 0) {
                return false;
            }
            if (this.bytesNum != that.bytesNum) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The seed marks fileLink presence and each later step multiplies by 8191 and adds the
        // next part. With fileLink null the seed is 1 * 8191 + 524287 = 532478 and no string hash
        // follows; when set it is 8191 + 131071 = 139262, then the string hash is mixed in.
        int hashCode = 1 * 8191 + (isSetFileLink() ? 131071 : 524287);
        if (isSetFileLink()) {
            hashCode = hashCode * 8191 + this.fileLink.hashCode();
        }
        // The longs enter by value whatever their isset bits, matching equalsStruct so that equal
        // structs hash alike; int overflow in the products simply wraps.
        return (((hashCode * 8191 + Comparators.hashLong(this.expiryTime)) * 8191 + Comparators.hashLong(this.startRowOffset)) * 8191 + Comparators.hashLong(this.rowCount)) * 8191 + Comparators.hashLong(this.bytesNum);
    }

    /**
     * Orders field by field in declaration order: an unset field sorts before a set one, and
     * values are compared only when both are set; the first nonzero result wins. Isset bits matter
     * here, so two structs that equalsStruct accepts can still compare as nonzero when their bits
     * differ.
     */
    public int compareToStruct(ArrowResultLink other) {
        // Different runtime classes are ordered by class name before any field is examined.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        // Boolean ordering puts false before true: this set and other unset gives
        // true.compareTo(false) = 1, so this sorts after.
        int fileLinkPresence = Boolean.valueOf(isSetFileLink()).compareTo(Boolean.valueOf(other.isSetFileLink()));
        if (fileLinkPresence != 0) {
            return fileLinkPresence;
        }
        if (isSetFileLink() && (lastComparison = Comparators.compareStrings(this.fileLink, other.fileLink)) != 0) {
            return lastComparison;
        }
        int expiryTimePresence = Boolean.valueOf(isSetExpiryTime()).compareTo(Boolean.valueOf(other.isSetExpiryTime()));
        if (expiryTimePresence != 0) {
            return expiryTimePresence;
        }
        if (isSetExpiryTime() && (lastComparison = Comparators.compareLongs(this.expiryTime, other.expiryTime)) != 0) {
            return lastComparison;
        }
        int startRowOffsetPresence = Boolean.valueOf(isSetStartRowOffset()).compareTo(Boolean.valueOf(other.isSetStartRowOffset()));
        if (startRowOffsetPresence != 0) {
            return startRowOffsetPresence;
        }
        if (isSetStartRowOffset() && (lastComparison = Comparators.compareLongs(this.startRowOffset, other.startRowOffset)) != 0) {
            return lastComparison;
        }
        int rowCountPresence = Boolean.valueOf(isSetRowCount()).compareTo(Boolean.valueOf(other.isSetRowCount()));
        if (rowCountPresence != 0) {
            return rowCountPresence;
        }
        if (isSetRowCount() && (lastComparison = Comparators.compareLongs(this.rowCount, other.rowCount)) != 0) {
            return lastComparison;
        }
        int bytesNumPresence = Boolean.valueOf(isSetBytesNum()).compareTo(Boolean.valueOf(other.isSetBytesNum()));
        if (bytesNumPresence != 0) {
            return bytesNumPresence;
        }
        if (isSetBytesNum() && (lastComparison = Comparators.compareLongs(this.bytesNum, other.bytesNum)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Delegates to whichever scheme getScheme selects for this protocol, so the wire format
     * follows the protocol rather than the struct.
     */
    @Override
    public void read(TProtocol iprot) throws QueryException {
        getScheme(iprot).read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws QueryException {
        getScheme(oprot).write(oprot, this);
    }

    /**
     * Always prints all five fields separated by ", ", showing each long's current value even when
     * unset; a fresh instance prints TSparkArrowResultLink(fileLink:null, expiryTime:0,
     * startRowOffset:0, rowCount:0, bytesNum:0).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TSparkArrowResultLink(");
        boolean first = true;
        sb.append("fileLink:");
        if (this.fileLink == null) {
            sb.append("null");
        } else {
            sb.append(this.fileLink);
        }
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("expiryTime:");
        sb.append(this.expiryTime);
        if (!false) {
            sb.append(", ");
        }
        sb.append("startRowOffset:");
        sb.append(this.startRowOffset);
        if (!false) {
            sb.append(", ");
        }
        sb.append("rowCount:");
        sb.append(this.rowCount);
        if (!false) {
            sb.append(", ");
        }
        sb.append("bytesNum:");
        sb.append(this.bytesNum);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only fileLink is checked here; presence of the four longs is checked by the standard reader
     * instead, and the standard writer calls this before emitting anything, so a null link fails
     * with no bytes written.
     */
    public void validate() throws QueryException {
        if (this.fileLink == null) {
            throw new RequiredFieldException("Required field 'fileLink' was not present! Struct: " + toString());
        }
    }

    /**
     * The standard scheme is used only when the protocol reports StandardSchemeBase as its scheme
     * class; any other value, including null, selects the tuple scheme.
     */
    private static <S extends Scheme> S getScheme(TProtocol proto) {
        return (StandardSchemeBase.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    /**
     * The cast is unchecked, so passing anything other than an ArrowResultLink throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareToStruct((ArrowResultLink) other);
    }

    /**
     * Compact encoding: values in fixed order with no field headers and no stop marker, so writer
     * and reader must agree on this exact order and field set.
     */
    static class ArrowResultLinkTupleScheme extends TupleSchemeBase<ArrowResultLink> {
        private ArrowResultLinkTupleScheme() {
        }

        @Override
        public void write(TProtocol oprot, ArrowResultLink struct) throws QueryException {
            // The protocol must be a BinaryProtocol or the cast throws; the order link, expiry,
            // start offset, row count, byte count must match read below.
            BinaryProtocol tupleOut = (BinaryProtocol) oprot;
            tupleOut.writeString(struct.fileLink);
            tupleOut.writeI64(struct.expiryTime);
            tupleOut.writeI64(struct.startRowOffset);
            tupleOut.writeI64(struct.rowCount);
            tupleOut.writeI64(struct.bytesNum);
        }

        @Override
        public void read(TProtocol iprot, ArrowResultLink struct) throws QueryException {
            // Every value is treated as present, so all four isset bits are raised and fileLink
            // counts as set whenever the string read is non-null; no required-field check or
            // validate runs on this path.
            BinaryProtocol tupleIn = (BinaryProtocol) iprot;
            struct.fileLink = tupleIn.readString();
            struct.setFileLinkIsSet(true);
            struct.expiryTime = tupleIn.readI64();
            struct.setExpiryTimeIsSet(true);
            struct.startRowOffset = tupleIn.readI64();
            struct.setStartRowOffsetIsSet(true);
            struct.rowCount = tupleIn.readI64();
            struct.setRowCountIsSet(true);
            struct.bytesNum = tupleIn.readI64();
            struct.setBytesNumIsSet(true);
        }
    }

    /**
     * Hands out a new tuple scheme on each call; the private constructor leaves creation to the
     * outer class's static field.
     */
    static class ArrowResultLinkTupleSchemeFactory implements SchemeFactory {
        private ArrowResultLinkTupleSchemeFactory() {
        }

        public ArrowResultLinkTupleScheme getTupleScheme() {
            return new ArrowResultLinkTupleScheme();
        }

        @Override
        public Scheme getScheme() {
            return getTupleScheme();
        }
    }

    /**
     * Tagged encoding: each value is preceded by a field header, so fields may arrive in any order
     * and unknown ids can be skipped.
     */
    static class ArrowResultLinkStandardScheme extends StandardSchemeBase {
        private ArrowResultLinkStandardScheme() {
        }

        /**
         * Fills the struct in place without clearing it first, so fields absent from the input
         * keep their earlier values and isset bits.
         */
        public void read(TProtocol iprot, ArrowResultLink struct) throws QueryException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker ending the field list; only then are the required
                // longs checked in the order expiry, start offset, row count, byte count, the
                // first missing one is reported, and validate then covers fileLink.
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    if (!struct.isSetExpiryTime()) {
                        throw new RequiredFieldException("Required field 'expiryTime' was not found in serialized data! Struct: " + struct.toString());
                    } else if (!struct.isSetStartRowOffset()) {
                        throw new RequiredFieldException("Required field 'startRowOffset' was not found in serialized data! Struct: " + struct.toString());
                    } else if (!struct.isSetRowCount()) {
                        throw new RequiredFieldException("Required field 'rowCount' was not found in serialized data! Struct: " + struct.toString());
                    } else if (!struct.isSetBytesNum()) {
                        throw new RequiredFieldException("Required field 'bytesNum' was not found in serialized data! Struct: " + struct.toString());
                    } else {
                        struct.validate();
                        return;
                    }
                } else {
                    // A known id is read only if its type code matches the one written for it (11
                    // for the link, 10 for the longs); a mismatched type is skipped, leaving the
                    // field unset so the end-of-struct checks reject it.
                    switch (schemeField.id) {
                        case 1:
                            if (schemeField.type != 11) {
                                ProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            } else {
                                struct.fileLink = iprot.readString();
                                struct.setFileLinkIsSet(true);
                                break;
                            }
                        case 2:
                            if (schemeField.type != 10) {
                                ProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            } else {
                                struct.expiryTime = iprot.readI64();
                                struct.setExpiryTimeIsSet(true);
                                break;
                            }
                        case 3:
                            if (schemeField.type != 10) {
                                ProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            } else {
                                struct.startRowOffset = iprot.readI64();
                                struct.setStartRowOffsetIsSet(true);
                                break;
                            }
                        case 4:
                            if (schemeField.type != 10) {
                                ProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            } else {
                                struct.rowCount = iprot.readI64();
                                struct.setRowCountIsSet(true);
                                break;
                            }
                        case 5:
                            if (schemeField.type != 10) {
                                ProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            } else {
                                struct.bytesNum = iprot.readI64();
                                struct.setBytesNumIsSet(true);
                                break;
                            }
                        // Ids outside 1 to 5 are skipped, so input carrying extra fields still
                        // reads.
                        default:
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                    }
                    // Every field is closed, whether read or skipped, before the next header is
                    // read.
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot, ArrowResultLink struct) throws QueryException {
            // Validating first means a null fileLink throws before writeStructBegin, so no partial
            // struct reaches the protocol.
            struct.validate();
            oprot.writeStructBegin(ArrowResultLink.STRUCT_DESC);
            if (struct.fileLink != null) {
                oprot.writeFieldBegin(ArrowResultLink.FILE_LINK_FIELD_DESC);
                oprot.writeString(struct.fileLink);
                oprot.writeFieldEnd();
            }
            // The four longs are written unconditionally, whatever their isset bits, since the
            // reader demands all of them.
            oprot.writeFieldBegin(ArrowResultLink.EXPIRY_TIME_FIELD_DESC);
            oprot.writeI64(struct.expiryTime);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(ArrowResultLink.START_ROW_OFFSET_FIELD_DESC);
            oprot.writeI64(struct.startRowOffset);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(ArrowResultLink.ROW_COUNT_FIELD_DESC);
            oprot.writeI64(struct.rowCount);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(ArrowResultLink.BYTES_NUM_FIELD_DESC);
            oprot.writeI64(struct.bytesNum);
            oprot.writeFieldEnd();
            // The stop marker is what the standard reader loops until, so it must precede
            // writeStructEnd.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Bridges the generic Scheme interface to the typed overloads; a struct of any other type
         * throws ClassCastException in either direction.
         */
        @Override
        public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
            write(oprot, (ArrowResultLink) struct);
        }

        @Override
        public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
            read(iprot, (ArrowResultLink) struct);
        }
    }

    /**
     * Hands out a new standard scheme per call, mirroring the tuple factory.
     */
    static class ArrowResultLinkStandardSchemeFactory implements SchemeFactory {
        private ArrowResultLinkStandardSchemeFactory() {
        }

        public ArrowResultLinkStandardScheme getStandardScheme() {
            return new ArrowResultLinkStandardScheme();
        }

        @Override
        public Scheme getScheme() {
            return getStandardScheme();
        }
    }

    /**
     * Names each field with its id, matching the ids in the field descriptors and the cases of the
     * standard reader.
     */
    public enum Fields implements TFieldIdEnum {
        FILE_LINK((short) 1, "fileLink"),
        EXPIRY_TIME((short) 2, "expiryTime"),
        START_ROW_OFFSET((short) 3, "startRowOffset"),
        ROW_COUNT((short) 4, "rowCount"),
        BYTES_NUM((short) 5, "bytesNum");

        private static final Map<String, Fields> BY_NAME = new HashMap<>();
        private final String fieldName;
        private final short thriftFieldId;

        static {
            // Runs once when the enum loads, keying each constant by its field name, such as
            // "rowCount".
            for (Fields field : EnumSet.allOf(Fields.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        Fields(short thriftFieldId, String fieldName) {
            this.thriftFieldId = thriftFieldId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this.thriftFieldId;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }

    static {
        // EnumMap keeps entries in Fields declaration order; each value type code matches its
        // field descriptor (11 for fileLink, 10 for the longs), and the finished map is wrapped
        // read-only and registered with FieldMetaData under this class.
        Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
        tmpMap.put(Fields.FILE_LINK, new FieldMetaData("fileLink", (byte) 1, new FieldValueMetaData((byte) 11)));
        tmpMap.put(Fields.EXPIRY_TIME, new FieldMetaData("expiryTime", (byte) 1, new FieldValueMetaData((byte) 10)));
        tmpMap.put(Fields.START_ROW_OFFSET, new FieldMetaData("startRowOffset", (byte) 1, new FieldValueMetaData((byte) 10)));
        tmpMap.put(Fields.ROW_COUNT, new FieldMetaData("rowCount", (byte) 1, new FieldValueMetaData((byte) 10)));
        tmpMap.put(Fields.BYTES_NUM, new FieldMetaData("bytesNum", (byte) 1, new FieldValueMetaData((byte) 10)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ArrowResultLink.class, metaDataMap);
    }
}

/*
 * Holds a response with a required status struct and an optional operation handle, and supports
 * equality, hashing, ordering, validation and two wire encodings. Each field counts as present
 * exactly when it is non-null, so the setXIsSet(false) methods clear presence by nulling the
 * field. read and write pick a scheme per call: the standard scheme writes id-tagged fields ended
 * by a stop marker and skips ids it does not know, while the tuple scheme writes status with no
 * tag, then a one-bit presence set, then the operation handle if that bit is set.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GetCrossReferenceResp implements ThriftStruct, Serializable, Cloneable, Comparable {
    /**
     * Both field descriptors carry type code 12, the same code readStruct requires before it
     * stores a field and that metaDataMap pairs with the two struct classes.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TGetCrossReferenceResp");
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12, (short) 1);
    private static final TField OPERATION_HANDLE_FIELD_DESC = new TField("operationHandle", (byte) 12, (short) 2);
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TupleSchemeFactory();

    public StatusStruct status;
    public TOperationHandle operationHandle;

    private static final Fields[] optionals = {Fields.OPERATION_HANDLE};

    public static final Map<Fields, FieldMetaData> metaDataMap;

    static {
        // EnumMap keeps entries in Fields declaration order; the map is wrapped unmodifiable and
        // registered with FieldMetaData under this class once, when the class loads.
        Map<Fields, FieldMetaData> map = new EnumMap<>(Fields.class);
        map.put(Fields.STATUS, new FieldMetaData("status", (byte) 1, new StructMetaData((byte) 12, StatusStruct.class)));
        map.put(Fields.OPERATION_HANDLE, new FieldMetaData("operationHandle", (byte) 2, new StructMetaData((byte) 12, TOperationHandle.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(GetCrossReferenceResp.class, metaDataMap);
    }

    /**
     * Both factories build a new scheme on every getScheme call, so each read or write gets its
     * own scheme object; the unchecked cast lets the caller use the result as any Scheme subtype.
     */
    private static <S extends Scheme> S getScheme(TProtocol protocol) {
        // Any protocol whose getScheme() is not StandardSchemeBase gets the tuple scheme.
        return (S) (StandardSchemeBase.class.equals(protocol.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    public StatusStruct getStatus() {
        return this.status;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    /**
     * Passing true does nothing, so the readers assign the field before they call this with true.
     */
    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public TOperationHandle getOperationHandle() {
        return this.operationHandle;
    }

    public boolean isSetOperationHandle() {
        return this.operationHandle != null;
    }

    public void setOperationHandleIsSet(boolean value) {
        if (!value) {
            this.operationHandle = null;
        }
    }

    /**
     * A null or a value of another type gives false; anything else goes to equalsStruct, which
     * matches hashCode field by field.
     */
    public boolean equals(Object other) {
        return other == null ? false : (other instanceof GetCrossReferenceResp ? this.equalsStruct((GetCrossReferenceResp) other) : false);
    }

    /**
     * For each field, both absent counts as equal, one absent gives false, and both present are
     * compared with isEqualTo.
     */
    public boolean equalsStruct(GetCrossReferenceResp other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            boolean thisPresent = this.isSetStatus();
            boolean thatPresent = other.isSetStatus();
            if (thisPresent || thatPresent) {
                if (!thisPresent || !thatPresent) {
                    return false;
                }

                if (!this.status.isEqualTo(other.status)) {
                    return false;
                }
            }

            thisPresent = this.isSetOperationHandle();
            thatPresent = other.isSetOperationHandle();
            if (thisPresent || thatPresent) {
                if (!thisPresent || !thatPresent) {
                    return false;
                }

                if (!this.operationHandle.isEqualTo(other.operationHandle)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Each field first adds 131071 if present or 524287 if absent, then its own hash when present;
     * int arithmetic wraps. Example with both fields absent: 1*8191+524287 = 532478, then
     * 532478*8191+524287 overflows and ends at 67084289.
     */
    public int hashCode() {
        int hash = 1;
        hash = hash * 8191 + (this.isSetStatus() ? 131071 : 524287);
        if (this.isSetStatus()) {
            hash = hash * 8191 + this.status.hashCode();
        }

        hash = hash * 8191 + (this.isSetOperationHandle() ? 131071 : 524287);
        if (this.isSetOperationHandle()) {
            hash = hash * 8191 + this.operationHandle.hashCode();
        }

        return hash;
    }

    /**
     * Different classes order by class name; otherwise each field compares presence first, where
     * an unset field sorts before a set one (Boolean false before true gives -1), and then, if
     * both are set, compares the values, stopping at the first nonzero result.
     */
    public int compareToStruct(GetCrossReferenceResp other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int presenceResult = 0;
            presenceResult = Boolean.valueOf(this.isSetStatus()).compareTo(Boolean.valueOf(other.isSetStatus()));
            if (presenceResult != 0) {
                return presenceResult;
            } else {
                int valueResult;
                if (this.isSetStatus()) {
                    valueResult = Comparators.compareComparables(this.status, other.status);
                    if (valueResult != 0) {
                        return valueResult;
                    }
                }

                presenceResult = Boolean.valueOf(this.isSetOperationHandle()).compareTo(Boolean.valueOf(other.isSetOperationHandle()));
                if (presenceResult != 0) {
                    return presenceResult;
                } else {
                    if (this.isSetOperationHandle()) {
                        valueResult = Comparators.compareComparables(this.operationHandle, other.operationHandle);
                        if (valueResult != 0) {
                            return valueResult;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    /**
     * Reads this struct from the protocol; write writes it.
     */
    public void read(TProtocol protocol) throws QueryException {
        getScheme(protocol).read(protocol, this);
    }

    /**
     * The standard scheme validates before writing anything, but the tuple scheme does not
     * validate and needs status to be non-null.
     */
    public void write(TProtocol protocol) throws QueryException {
        getScheme(protocol).write(protocol, this);
    }

    /**
     * status is always printed, even as "status:null", while operationHandle appears only when
     * set; first is already false by then, so a comma always comes before it, giving
     * "TGetCrossReferenceResp(status:null)" for an empty struct.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("TGetCrossReferenceResp(");
        boolean first = true;
        sb.append("status:");
        if (this.status == null) {
            sb.append("null");
        } else {
            sb.append(this.status);
        }

        first = false;
        if (this.isSetOperationHandle()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("operationHandle:");
            if (this.operationHandle == null) {
                sb.append("null");
            } else {
                sb.append(this.operationHandle);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Missing status throws RequiredFieldException with the toString text; each present nested
     * struct is then validated in turn.
     */
    public void validate() throws QueryException {
        if (this.status == null) {
            throw new RequiredFieldException("Required field 'status' was not present! Struct: " + this.toString());
        } else {
            if (this.status != null) {
                this.status.validate();
            }

            if (this.operationHandle != null) {
                this.operationHandle.validate();
            }

        }
    }

    public int compareTo(Object other) {
        return this.compareToStruct((GetCrossReferenceResp) other);
    }

    static class StandardScheme extends StandardSchemeBase {

        private StandardScheme() {
        }

        /**
         * Validation runs first, so a missing status throws before writeStructBegin emits
         * anything; fields go out in id order and writeFieldStop emits the type-0 marker that ends
         * readStruct's loop.
         */
        public void writeStruct(TProtocol oprot, GetCrossReferenceResp struct) throws QueryException {
            struct.validate();
            oprot.writeStructBegin(GetCrossReferenceResp.STRUCT_DESC);
            if (struct.status != null) {
                oprot.writeFieldBegin(GetCrossReferenceResp.STATUS_FIELD_DESC);
                struct.status.write(oprot);
                oprot.writeFieldEnd();
            }

            if (struct.operationHandle != null && struct.isSetOperationHandle()) {
                oprot.writeFieldBegin(GetCrossReferenceResp.OPERATION_HANDLE_FIELD_DESC);
                struct.operationHandle.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Field headers are read until one has type 0; validate then runs after readStructEnd, so
         * input without field 1 fails only once the whole struct is consumed. A repeated id
         * replaces the earlier value with a fresh struct.
         */
        public void readStruct(TProtocol iprot, GetCrossReferenceResp struct) throws QueryException {
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }

                // Unknown ids, or a known id with a type other than 12, go to ProtocolUtil.skip
                // instead of being stored.
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == 12) {
                            struct.status = new StatusStruct();
                            struct.status.read(iprot);
                            struct.setStatusIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 12) {
                            struct.operationHandle = new TOperationHandle();
                            struct.operationHandle.read(iprot);
                            struct.setOperationHandleIsSet(true);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                }

                // readFieldEnd runs after stored and skipped fields alike, keeping the protocol
                // aligned for the next header.
                iprot.readFieldEnd();
            }
        }

        /**
         * The untyped Scheme entry points cast to GetCrossReferenceResp, so passing any other
         * struct type throws ClassCastException.
         */
        @Override
        public void write(TProtocol protocol, ThriftStruct struct) throws QueryException {
            writeStruct(protocol, (GetCrossReferenceResp) struct);
        }

        @Override
        public void read(TProtocol protocol, ThriftStruct struct) throws QueryException {
            readStruct(protocol, (GetCrossReferenceResp) struct);
        }
    }

    /**
     * The private constructor is still reachable from the enclosing class, which makes the single
     * shared instance held in STANDARD_SCHEME_FACTORY.
     */
    static class StandardSchemeFactory implements SchemeFactory {

        private StandardSchemeFactory() {
        }

        public StandardScheme newScheme() {
            return new StandardScheme();
        }

        @Override
        public Scheme getScheme() {
            return newScheme();
        }
    }

    static class TupleScheme extends TupleSchemeBase<GetCrossReferenceResp> {

        private TupleScheme() {
        }

        @Override
        public void write(TProtocol protocol, GetCrossReferenceResp struct) throws QueryException {
            // Tuple encoding carries no field ids or stop marker, so the order status, presence
            // bits, handle must match read exactly; a protocol that is not a BinaryProtocol fails
            // the cast.
            BinaryProtocol oprot = (BinaryProtocol) protocol;
            struct.status.write(oprot);
            BitSet optionals = new BitSet();
            if (struct.isSetOperationHandle()) {
                optionals.set(0);
            }

            // Width 1 must match the iprot.readBitSet(1) read below; bit 0 is operationHandle.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetOperationHandle()) {
                struct.operationHandle.write(oprot);
            }

        }

        @Override
        public void read(TProtocol protocol, GetCrossReferenceResp struct) throws QueryException {
            BinaryProtocol iprot = (BinaryProtocol) protocol;
            // status is always read and marked set, with no validate call afterwards; when bit 0
            // is clear the existing operationHandle is left as it was instead of being cleared.
            struct.status = new StatusStruct();
            struct.status.read(iprot);
            struct.setStatusIsSet(true);
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                struct.operationHandle = new TOperationHandle();
                struct.operationHandle.read(iprot);
                struct.setOperationHandleIsSet(true);
            }

        }
    }

    static class TupleSchemeFactory implements SchemeFactory {

        private TupleSchemeFactory() {
        }

        public TupleScheme newScheme() {
            return new TupleScheme();
        }

        @Override
        public Scheme getScheme() {
            return newScheme();
        }
    }

    /**
     * Each constant pairs a field id with the name used in the descriptors and metaDataMap, and
     * BY_NAME indexes the constants by that name.
     */
    public enum Fields implements TFieldIdEnum {
        STATUS((short) 1, "status"),
        OPERATION_HANDLE((short) 2, "operationHandle");

        private static final Map<String, Fields> BY_NAME = new HashMap<>();

        static {
            // EnumSet.allOf visits every constant, and the names are distinct, so each name maps
            // to exactly one constant.
            for (Fields field : EnumSet.allOf(Fields.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }

        }

        private final short thriftId;
        private final String fieldName;

        private Fields(short thriftId, String fieldName) {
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
    }
}

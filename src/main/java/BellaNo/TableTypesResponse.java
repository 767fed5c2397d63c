/*
 * Models the Thrift struct "TGetTableTypesResp": a required status (field 1) and an optional
 * operationHandle (field 2). A field counts as present exactly when it is non-null. Equality,
 * hashing and ordering all compare presence first, then the values of the present fields.
 * Serialization picks a scheme per protocol. The standard scheme writes tagged fields, skips
 * unknown ones, and validates before writing and after reading. The tuple scheme writes status,
 * then a one-bit presence set, then the handle if set. Field metadata is built once in a static
 * block and registered under this class.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TableTypesResponse implements ThriftStruct, Serializable, Cloneable, Comparable {

    private static final TStruct STRUCT_DESC = new TStruct("TGetTableTypesResp");

    /**
     * Type byte 12 is Thrift's struct type; the short is the field id written on the wire.
     */
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12, (short) 1);
    private static final TField OPERATION_HANDLE_FIELD_DESC = new TField("operationHandle", (byte) 12, (short) 2);
    /**
     * Shared, stateless factories; getScheme picks one per call from the protocol's scheme class.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new TableTypesResponse.StandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TableTypesResponse.TupleSchemeFactory();
    public StatusStruct status;
    public TOperationHandle operationHandle;
    /**
     * Status is absent here because it is required, as validate enforces.
     */
    private static final TableTypesResponse.Fields[] optionals = {TableTypesResponse.Fields.OPERATION_HANDLE};
    public static final Map<TableTypesResponse.Fields, FieldMetaData> metaDataMap;

    static {
        Map<TableTypesResponse.Fields, FieldMetaData> tmpMap = new EnumMap<>(TableTypesResponse.Fields.class);
        tmpMap.put(TableTypesResponse.Fields.STATUS, new FieldMetaData("status", (byte) 1,
                new StructMetaData((byte) 12, StatusStruct.class)));
        tmpMap.put(TableTypesResponse.Fields.OPERATION_HANDLE, new FieldMetaData(
                "operationHandle", (byte) 2,
                new StructMetaData((byte) 12,
                        TOperationHandle.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(TableTypesResponse.class, metaDataMap);
    }

    public boolean hasStatus() {
        return this.status != null;
    }

    /**
     * Passing true does nothing, because presence is just non-null. Only false changes state, by
     * clearing the field.
     */
    public void setStatusIsSet(boolean isSet) {
        if (!isSet) {
            this.status = null;
        }

    }

    public boolean hasOperationHandle() {
        return this.operationHandle != null;
    }

    public void setOperationHandleIsSet(boolean isSet) {
        if (!isSet) {
            this.operationHandle = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) return false;

        if (that instanceof TableTypesResponse)
            return equalsTo((TableTypesResponse) that);

        return false;
    }

    /**
     * For each field: both absent counts as equal, exactly one absent means unequal, and both
     * present defers to isEqualTo.
     */
    public boolean equalsTo(TableTypesResponse that) {
        if (that == null)
            return false;
        if (this == that) {
            return true;
        }
        boolean thisPresentStatus = hasStatus();
        boolean thatPresentStatus = that.hasStatus();
        if (thisPresentStatus || thatPresentStatus) {
            if (!thisPresentStatus || !thatPresentStatus) {
                return false;
            }
            if (!this.status.isEqualTo(that.status)) {
                return false;
            }
        }

        boolean thisPresentOperationHandle = hasOperationHandle();
        boolean thatPresentOperationHandle = that.hasOperationHandle();

        if (thisPresentOperationHandle || thatPresentOperationHandle) {

            if (!thisPresentOperationHandle || !thatPresentOperationHandle) {

                return false;
            }

            if (!this.operationHandle.isEqualTo(that.operationHandle)) {

                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field adds a presence marker (131071 present, 524287 absent) and then, if present,
        // its value hash, each step multiplying by 8191 with int overflow. With both fields
        // absent: 1*8191+524287 = 532478, then 532478*8191+524287 wraps to 67084289.
        int hashCode = 1;

        hashCode = hashCode * 8191 + (hasStatus() ? 131071 : 524287);
        if (hasStatus())
            hashCode = hashCode * 8191 + this.status.hashCode();
        hashCode = hashCode * 8191 + (hasOperationHandle() ? 131071 : 524287);
        if (hasOperationHandle())
            hashCode = hashCode * 8191 + this.operationHandle.hashCode();
        return hashCode;
    }

    /**
     * Objects of different classes are ordered by class name. Otherwise, per field in id order,
     * absent sorts before present (false < true), then present values are compared. A null other
     * fails on getClass.
     */
    public int compare(TableTypesResponse other) {

        if (!getClass().equals(other.getClass())) {

            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        lastComparison = Boolean.valueOf(hasStatus()).compareTo(Boolean.valueOf(other.hasStatus()));
        if (lastComparison != 0)
            return lastComparison;
        if (hasStatus()) {

            lastComparison = Comparators.compareComparables(this.status, other.status);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = Boolean.valueOf(hasOperationHandle()).compareTo(Boolean.valueOf(other.hasOperationHandle()));

        if (lastComparison != 0)
            return lastComparison;
        if (hasOperationHandle()) {

            lastComparison = Comparators.compareComparables(this.operationHandle, other.operationHandle);
            if (lastComparison != 0)
                return lastComparison;
        }
        return 0;
    }

    @Override
    public void write(TProtocol oprot) throws QueryException {
        getScheme(oprot).write(oprot, this);
    }

    @Override
    public void read(TProtocol iprot) throws QueryException {
        getScheme(iprot).read(iprot, this);
    }

    /**
     * first is cleared right after status, so a present handle is always preceded by ", ". Status
     * is always printed, while the handle appears only when present.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TGetTableTypesResp(");
        boolean first = true;

        sb.append("status:");
        if (this.status == null) {
            sb.append("null");
        } else {
            sb.append(this.status);
        }
        first = false;
        if (hasOperationHandle()) {

            if (!first)
                sb.append(", ");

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
     * Only a missing status is an error; a missing operationHandle is allowed. Present nested
     * structs are validated in turn.
     */
    public void validate() throws QueryException {

        if (this.status == null) {

            throw new RequiredFieldException("Required field 'status' was not present! Struct: " + toString());
        }

        if (this.status != null) {
            this.status.validate();
        }
        if (this.operationHandle != null) {
            this.operationHandle.validate();
        }
    }

    /**
     * The protocol's scheme class selects the factory. Anything other than StandardSchemeBase gets
     * the tuple scheme, and each call builds a new scheme instance.
     */
    private static <S extends Scheme> S getScheme(TProtocol proto) {
        SchemeFactory schemeFactory = StandardSchemeBase.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY :
                TUPLE_SCHEME_FACTORY;
        return (S) schemeFactory.getScheme();
    }

    /**
     * A non-TableTypesResponse argument fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compare((TableTypesResponse) other);
    }

    public enum Fields implements TFieldIdEnum {

        STATUS((short) 1, "status"),
        OPERATION_HANDLE((short) 2, "operationHandle");

        /**
         * Filled once from every constant, keyed by its field name.
         */
        private static final Map<String, TableTypesResponse.Fields> byName = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        static {
            for (TableTypesResponse.Fields field : EnumSet.allOf(TableTypesResponse.Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }


        Fields(short thriftId, String fieldName) {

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

    static class StandardScheme extends StandardSchemeBase {
        private StandardScheme() {
        }

        /**
         * Reads fields until the stop marker (type 0). Only then does it validate, so a stream
         * without status fails after the whole struct is consumed. A known id with a non-struct
         * type, or an unknown id, is skipped rather than rejected.
         */
        public void read(TProtocol iprot, TableTypesResponse struct) throws QueryException {
            iprot.readStructBegin();

            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }
                switch (schemeField.id) {

                    case 1:
                        if (schemeField.type == 12) {
                            struct.status = new StatusStruct();
                            struct.status.read(iprot);
                            struct.setStatusIsSet(true);
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;

                    case 2:
                        if (schemeField.type == 12) {
                            struct.operationHandle = new TOperationHandle();
                            struct.operationHandle.read(iprot);
                            struct.setOperationHandleIsSet(true);
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;

                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }

                iprot.readFieldEnd();
            }
        }

        /**
         * Validating first means a missing status throws before any bytes reach the protocol.
         */
        public void write(TProtocol oprot, TableTypesResponse struct) throws QueryException {
            struct.validate();

            oprot.writeStructBegin(TableTypesResponse.STRUCT_DESC);
            if (struct.status != null) {
                oprot.writeFieldBegin(TableTypesResponse.STATUS_FIELD_DESC);
                struct.status.write(oprot);
                oprot.writeFieldEnd();
            }

            if (struct.operationHandle != null && struct.hasOperationHandle()) {
                oprot.writeFieldBegin(TableTypesResponse.OPERATION_HANDLE_FIELD_DESC);
                struct.operationHandle.write(oprot);
                oprot.writeFieldEnd();
            }

            // The stop marker is what ends the reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        @Override
        public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
            write(oprot, (TableTypesResponse) struct);
        }

        @Override
        public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
            read(iprot, (TableTypesResponse) struct);
        }
    }

    static class StandardSchemeFactory implements SchemeFactory {
        private StandardSchemeFactory() {
        }

        @Override
        public TableTypesResponse.StandardScheme getScheme() {
            return new TableTypesResponse.StandardScheme();
        }
    }

    static class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
        }

        @Override
        public TableTypesResponse.TupleScheme getScheme() {
            return new TableTypesResponse.TupleScheme();
        }
    }

    /**
     * Writes no field headers, so reader and writer must use exactly the same order. Status is
     * written first with no presence marker, which requires it to be non-null because write does
     * not validate. Next comes a one-bit set where bit 0 marks operationHandle, then the handle if
     * set. Both directions cast the protocol to BinaryProtocol.
     */
    static class TupleScheme extends TupleSchemeBase<TableTypesResponse> {
        private TupleScheme() {
        }

        @Override
        public void write(TProtocol prot, TableTypesResponse struct) throws QueryException {
            BinaryProtocol oprot = (BinaryProtocol) prot;
            struct.status.write(oprot);
            BitSet optionals = new BitSet();
            if (struct.hasOperationHandle()) {
                optionals.set(0);
            }
            oprot.writeBitSet(optionals, 1);
            if (struct.hasOperationHandle()) {
                struct.operationHandle.write(oprot);
            }

        }

        @Override
        public void read(TProtocol prot, TableTypesResponse struct) throws QueryException {
            BinaryProtocol iprot = (BinaryProtocol) prot;
            struct.status = new StatusStruct();
            struct.status.read(iprot);
            struct.setStatusIsSet(true);
            // Reads the single bit written by writeBitSet(optionals, 1); bit 0 means an
            // operationHandle follows.
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                struct.operationHandle = new TOperationHandle();
                struct.operationHandle.read(iprot);
                struct.setOperationHandleIsSet(true);

            }

        }
    }
}

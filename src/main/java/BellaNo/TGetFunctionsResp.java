/*
 * Holds a response of three nested structs, a required status and two optional parts, and
 * serializes it in either a field-tagged or a compact layout. read and write pick a scheme from
 * the protocol through getScheme. The standard scheme reads tagged fields in any order and skips
 * unknown ones; the tuple scheme writes status bare, then a two-bit presence mask, then only the
 * optional fields that are present. Presence is simply a non-null reference, so each isSet method
 * is a null check and each setXIsSet(true) changes nothing. The standard path validates before
 * writing and after reading, so a missing status fails there.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TGetFunctionsResp implements ThriftStruct, Serializable, Cloneable, Comparable {

    private static final TStruct STRUCT_DESC = new TStruct("TGetFunctionsResp");
    /**
     * Each descriptor gives the name, type code and field id that the standard scheme writes in
     * front of a value; ids 1, 2 and 1281 must match the case labels in the standard reader and
     * the Fields enum.
     */
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 12, (short) 1);
    private static final TField OPERATION_HANDLE_FIELD_DESC = new TField("operationHandle", (byte) 12, (short) 2);
    private static final TField DIRECT_RESULTS_FIELD_DESC = new TField("directResults", (byte) 12, (short) 1281);
    /**
     * The factories are shared, but each getScheme call on them builds a new scheme object.
     */
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new TGetFunctionsRespStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TGetFunctionsRespTupleSchemeFactory();

    public StatusStruct status;
    public TOperationHandle operationHandle;
    public TDirectResults directResults;
    private static final Fields optionalFields[];
    public static final Map<Fields, FieldMetaData> metaDataMap;

    static
    {
        // Lists the two fields that may be absent; status is left out because validate requires
        // it.
        optionalFields = (new Fields[]{Fields.OPERATION_HANDLE, Fields.DIRECT_RESULTS});
        // The EnumMap keeps entries in enum order; it is wrapped read-only and registered with
        // FieldMetaData under this class.
        Map map = new EnumMap(Fields.class);
        // The second argument is 1 for status and 2 for both optional fields, in line with
        // optionalFields.
        map.put(Fields.STATUS, new FieldMetaData("status", (byte) 1, new StructMetaData((byte) 12, StatusStruct.class)));
        map.put(Fields.OPERATION_HANDLE, new FieldMetaData("operationHandle", (byte) 2, new StructMetaData((byte) 12, TOperationHandle.class)));
        map.put(Fields.DIRECT_RESULTS, new FieldMetaData("directResults", (byte) 2, new StructMetaData((byte) 12, TDirectResults.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(TGetFunctionsResp.class, metaDataMap);
    }

    public StatusStruct getStatus()
    {
        return status;
    }

    public boolean isSetStatus()
    {
        return status != null;
    }

    /**
     * Passing false clears the field; passing true does nothing, because presence means non-null
     * and the readers assign the value before calling this.
     */
    public void setStatusIsSet(boolean set)
    {
        if (!set)
        {
            status = null;
        }
    }

    public TOperationHandle getOperationHandle()
    {
        return operationHandle;
    }

    public boolean isSetOperationHandle()
    {
        return operationHandle != null;
    }

    public void setOperationHandleIsSet(boolean set)
    {
        if (!set)
        {
            operationHandle = null;
        }
    }

    public TDirectResults getDirectResults()
    {
        return directResults;
    }

    public boolean isSetDirectResults()
    {
        return directResults != null;
    }

    public void setDirectResultsIsSet(boolean set)
    {
        if (!set)
        {
            directResults = null;
        }
    }

    /**
     * Null or any other type gives false; otherwise the field-by-field isEqualTo decides.
     */
    @Override
    public boolean equals(Object that)
    {
        if (that == null)
            return false;
        if (that instanceof TGetFunctionsResp)
        {
            return isEqualTo((TGetFunctionsResp) that);
        } else
        {
            return false;
        }
    }

    public boolean isEqualTo(TGetFunctionsResp that)
    {
        if (that == null)
        {
            return false;
        }
        if (this == that)
        {
            return true;
        }
        // Each field is checked the same way: both absent passes, exactly one present fails, and
        // both present compares with the field's own isEqualTo.
        boolean this_present_status = isSetStatus();
        boolean that_present_status = that.isSetStatus();
        if (this_present_status || that_present_status)
        {
            if (!this_present_status || !that_present_status)
            {
                return false;
            }
            if (!status.isEqualTo(that.status))
            {
                return false;
            }
        }
        boolean this_present_operationHandle = isSetOperationHandle();
        boolean that_present_operationHandle = that.isSetOperationHandle();
        if (this_present_operationHandle || that_present_operationHandle)
        {
            if (!this_present_operationHandle || !that_present_operationHandle)
            {
                return false;
            }
            if (!operationHandle.isEqualTo(that.operationHandle))
            {
                return false;
            }
        }
        boolean this_present_directResults = isSetDirectResults();
        boolean that_present_directResults = that.isSetDirectResults();
        if (this_present_directResults || that_present_directResults)
        {
            if (!this_present_directResults || !that_present_directResults)
            {
                return false;
            }
            if (!directResults.isEqualTo(that.directResults))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Each field adds a presence marker, one constant when set and another when unset, and
        // then its own hash if set, so an absent field still changes the result; e.g. status set
        // gives 1*8191+131071 = 139262 before the status hash is mixed in. int arithmetic wraps
        // silently on the later steps.
        int hashCode = 1;
        hashCode = hashCode * 8191 + ((isSetStatus()) ? 131071 : 524287);
        if (isSetStatus())
        {
            hashCode = hashCode * 8191 + status.hashCode();
        }
        hashCode = hashCode * 8191 + ((isSetOperationHandle()) ? 131071 : 524287);
        if (isSetOperationHandle())
        {
            hashCode = hashCode * 8191 + operationHandle.hashCode();
        }
        hashCode = hashCode * 8191 + ((isSetDirectResults()) ? 131071 : 524287);
        if (isSetDirectResults())
        {
            hashCode = hashCode * 8191 + directResults.hashCode();
        }
        return hashCode;
    }

    /**
     * Differing classes are ordered by class name. Otherwise fields are compared in id order:
     * unset sorts before set, because Boolean false compares below true, and two set values
     * compare through Comparators.compareComparables. The first nonzero result wins.
     */
    public int compareTo(TGetFunctionsResp other)
    {
        int lastComparison;
        if (!getClass().equals(other.getClass()))
        {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        lastComparison = Boolean.valueOf(isSetStatus()).compareTo(Boolean.valueOf(other.isSetStatus()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (isSetStatus())
        {
            lastComparison = Comparators.compareComparables(status, other.status);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOperationHandle()).compareTo(Boolean.valueOf(other.isSetOperationHandle()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (isSetOperationHandle())
        {
            lastComparison = Comparators.compareComparables(operationHandle, other.operationHandle);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDirectResults()).compareTo(Boolean.valueOf(other.isSetDirectResults()));
        if (lastComparison != 0)
        {
            return lastComparison;
        }
        if (isSetDirectResults())
        {
            lastComparison = Comparators.compareComparables(directResults, other.directResults);
            if (lastComparison != 0)
            {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * read and write go through the scheme chosen for the protocol in use.
     */
    @Override
    public void read(TProtocol iprot) throws QueryException
    {
        getScheme(iprot).read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws QueryException
    {
        getScheme(oprot).write(oprot, this);
    }

    @Override
    public String toString()
    {
        // status is always printed, as "null" when absent, while the optional fields appear only
        // when set; first is already false after status, so each optional part gets a leading
        // comma.
        StringBuilder sb = new StringBuilder("TGetFunctionsResp(");
        boolean first = true;
        sb.append("status:");
        if (status == null)
        {
            sb.append("null");
        } else
        {
            sb.append(status);
        }
        first = false;
        if (isSetOperationHandle())
        {
            if (!first)
            {
                sb.append(", ");
            }
            sb.append("operationHandle:");
            if (operationHandle == null)
            {
                sb.append("null");
            } else
            {
                sb.append(operationHandle);
            }
            first = false;
        }
        if (isSetDirectResults())
        {
            if (!first)
            {
                sb.append(", ");
            }
            sb.append("directResults:");
            if (directResults == null)
            {
                sb.append("null");
            } else
            {
                sb.append(directResults);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only status is required; each present part then validates itself, so a nested failure
     * propagates out of here.
     */
    public void validate() throws QueryException
    {
        if (status == null)
        {
            throw new RequiredFieldException("Required field 'status' was not present! Struct: " + toString());
        } else
        {
            if (status != null)
            {
                status.validate();
            }
            if (operationHandle != null)
            {
                operationHandle.validate();
            }
            if (directResults != null)
            {
                directResults.validate();
            }
            return;
        }
    }

    // The standard scheme is used for protocols that ask for it, the tuple scheme for all others.
    private static <S extends Scheme> S getScheme(TProtocol proto)
    {
        return (StandardSchemeBase.class.equals(proto.getScheme())
                ? STANDARD_SCHEME_FACTORY
                : TUPLE_SCHEME_FACTORY).getScheme();
    }

    /**
     * Bridges the raw Comparable interface; an argument of another type fails the cast with
     * ClassCastException.
     */
    @Override
    public int compareTo(Object other)
    {
        return this.compareTo((TGetFunctionsResp) other);
    }

    /**
     * Ties each field's name to its wire id, using the same ids as the descriptors above.
     */
    public static enum Fields implements TFieldIdEnum
    {

        STATUS((short) 1, "status"),
        OPERATION_HANDLE((short) 2, "operationHandle"),
        DIRECT_RESULTS((short) 1281, "directResults");

        private final short thriftId;
        private final String fieldName;
        private static final Map<String, Fields> byName;

        @Override
        public short getThriftFieldId()
        {
            return thriftId;
        }

        public String getFieldName()
        {
            return fieldName;
        }

        Fields(short thriftId, String fieldName)
        {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        /**
         * Runs after all enum constants exist, which is why EnumSet.allOf can fill the name map
         * here.
         */
        static
        {
            byName = new HashMap<>();
            for (Fields field : EnumSet.allOf(Fields.class))
            {
                byName.put(field.getFieldName(), field);
            }
        }
    }

    static class TGetFunctionsRespTupleSchemeFactory implements SchemeFactory
    {

        public TGetFunctionsRespTupleScheme getScheme()
        {
            return new TGetFunctionsRespTupleScheme();
        }

        /**
         * Private, so only the enclosing class creates the shared instance.
         */
        private TGetFunctionsRespTupleSchemeFactory()
        {
        }

    }

    static class TGetFunctionsRespStandardSchemeFactory implements SchemeFactory
    {

        public TGetFunctionsRespStandardScheme getScheme()
        {
            return new TGetFunctionsRespStandardScheme();
        }

        private TGetFunctionsRespStandardSchemeFactory()
        {
        }

    }

    static class TGetFunctionsRespStandardScheme extends StandardSchemeBase
    {

        private TGetFunctionsRespStandardScheme()
        {
        }

        /**
         * Loops over tagged fields until one has type 0. A known id is read only when its type is
         * 12, the type its descriptor declares; anything else is skipped, so unknown or mistyped
         * fields are ignored rather than failing. A repeated id overwrites the earlier value.
         */
        public void read(TProtocol iprot, TGetFunctionsResp struct) throws QueryException
        {
            iprot.readStructBegin();
            do
            {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0)
                {
                    break;
                }
                switch (schemeField.id)
                {
                    case 1:
                    {
                        if (schemeField.type == 12)
                        {
                            struct.status = new StatusStruct();
                            struct.status.read(iprot);
                            struct.setStatusIsSet(true);
                        } else
                        {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    }
                    case 2:
                    {
                        if (schemeField.type == 12)
                        {
                            struct.operationHandle = new TOperationHandle();
                            struct.operationHandle.read(iprot);
                            struct.setOperationHandleIsSet(true);
                        } else
                        {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    }
                    case 1281:
                    {
                        if (schemeField.type == 12)
                        {
                            struct.directResults = new TDirectResults();
                            struct.directResults.read(iprot);
                            struct.setDirectResultsIsSet(true);
                        } else
                        {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    }
                    default:
                    {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                }
                iprot.readFieldEnd();
            } while (true);
            iprot.readStructEnd();
            // Validation runs only after the whole struct is consumed, so a missing status throws
            // RequiredFieldException once the stream is already past this struct.
            struct.validate();
        }

        public void write(TProtocol oprot, TGetFunctionsResp struct) throws QueryException
        {
            // Validating first means nothing is written when status is missing.
            struct.validate();
            oprot.writeStructBegin(TGetFunctionsResp.STRUCT_DESC);
            if (struct.status != null)
            {
                oprot.writeFieldBegin(TGetFunctionsResp.STATUS_FIELD_DESC);
                struct.status.write(oprot);
                oprot.writeFieldEnd();
            }
            // isSetOperationHandle repeats the null check, so the condition amounts to non-null.
            if (struct.operationHandle != null && struct.isSetOperationHandle())
            {
                oprot.writeFieldBegin(TGetFunctionsResp.OPERATION_HANDLE_FIELD_DESC);
                struct.operationHandle.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.directResults != null && struct.isSetDirectResults())
            {
                oprot.writeFieldBegin(TGetFunctionsResp.DIRECT_RESULTS_FIELD_DESC);
                struct.directResults.write(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends the reader's field loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * The untyped entry points cast to this struct; any other ThriftStruct fails with
         * ClassCastException.
         */
        @Override
        public void write(TProtocol oprot, ThriftStruct struct) throws QueryException
        {
            write(oprot, (TGetFunctionsResp) struct);
        }

        @Override
        public void read(TProtocol iprot, ThriftStruct struct) throws QueryException
        {
            read(iprot, (TGetFunctionsResp) struct);
        }

    }

    static class TGetFunctionsRespTupleScheme extends TupleSchemeBase<TGetFunctionsResp>
    {

        private TGetFunctionsRespTupleScheme()
        {
        }

        @Override
        public void write(TProtocol prot, TGetFunctionsResp struct) throws QueryException
        {
            // Requires a BinaryProtocol; any other protocol that selects the tuple scheme throws
            // ClassCastException here.
            BinaryProtocol oprot = (BinaryProtocol) prot;
            // status goes first with no presence bit, because this layout assumes it is present
            // and the reader always reads it.
            struct.status.write(oprot);
            // Bit 0 marks operationHandle and bit 1 marks directResults; e.g. with only
            // directResults set the bits are {1}, and the reader then reads one struct after
            // status.
            BitSet optionals = new BitSet();
            if (struct.isSetOperationHandle())
            {
                optionals.set(0);
            }
            if (struct.isSetDirectResults())
            {
                optionals.set(1);
            }
            // The width of 2 must match readBitSet(2) in read.
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetOperationHandle())
            {
                struct.operationHandle.write(oprot);
            }
            if (struct.isSetDirectResults())
            {
                struct.directResults.write(oprot);
            }
        }

        @Override
        public void read(TProtocol prot, TGetFunctionsResp struct) throws QueryException
        {
            BinaryProtocol iprot = (BinaryProtocol) prot;
            // status is read unconditionally, mirroring write, and no validate call follows on
            // this path.
            struct.status = new StatusStruct();
            struct.status.read(iprot);
            struct.setStatusIsSet(true);
            // Reads the same 2 bits that write() writes; bit order must match.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0))
            {
                struct.operationHandle = new TOperationHandle();
                struct.operationHandle.read(iprot);
                struct.setOperationHandleIsSet(true);
            }
            if (incoming.get(1))
            {
                struct.directResults = new TDirectResults();
                struct.directResults.read(iprot);
                struct.setDirectResultsIsSet(true);
            }
        }

    }

}

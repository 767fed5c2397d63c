/*
 * Thrift-style struct holding two 64-bit limits: maxRows, which reading requires, and maxBytes,
 * which is optional. Their presence flags live in the optionalBits byte. read and write choose a
 * scheme per protocol. The standard scheme uses tagged fields with ids 1 and 2 and ends with a
 * stop marker; the tuple scheme writes maxRows, a one-bit presence mask, then maxBytes if present.
 * Equality, hashing, toString and both writers treat maxBytes as absent unless its bit is set,
 * while maxRows is always included.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TSparkGetDirectResults implements ThriftStruct, Serializable, Cloneable, 
Comparable {
    
    private static final BellaNo.TStruct structDesc = new BellaNo.TStruct("TSparkGetDirectResults");
    /**
     * Type code 10 is the I64 type, as the scheme's field checks below note; ids 1 and 2 are the
     * wire ids that read switches on.
     */
    private static final BellaNo.TField maxRowsDesc = new BellaNo.TField("maxRows", (byte)10, (short)1);
    private static final BellaNo.TField maxBytesDesc = new BellaNo.TField("maxBytes", (byte)10, (short)2);
    
    /**
     * The factories are shared by all instances, but each getScheme call builds a new scheme
     * object.
     */
    private static final SchemeFactory standardSchemeFactory = new StandardSchemeFactory();
    private static final SchemeFactory tupleSchemeFactory = new TupleSchemeFactory();
    
    public long maxRows;
    public long maxBytes;
    
    
    /** The set of fields this struct contains. */
    public enum Fields implements TFieldIdEnum {
        MAX_ROWS((short)1, "maxRows"),
        MAX_BYTES((short)2, "maxBytes");
        
        /**
         * Filled once in the static block below from every constant, so the name "maxRows" maps to
         * MAX_ROWS.
         */
        private static final Map<String, Fields> byName = new HashMap<String, Fields>();
        
        static {
            for (Fields field : EnumSet.allOf(Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
        
        private final short thriftId;
        private final String fieldName;
        
        Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }
        
        @Override
        public short getThriftFieldId() {
            return thriftId;
        }
        
        public String getFieldName() {
            return fieldName;
        }
    }
    
    // isset id assignments
    private static final int __MAXROWS_ISSET_ID = 0;
    /**
     * maxRows uses bit 0 and maxBytes uses bit 1 of optionalBits; both start cleared.
     */
    private static final int __MAXBYTES_ISSET_ID = 1;
    private byte optionalBits = 0;
    private static final Fields optionals[] = { Fields.MAX_BYTES };
    
    /**
     * The map is read-only and is registered with FieldMetaData under this class when the class
     * loads.
     */
    public static final Map<Fields, FieldMetaData> metaDataMap;
    static {
        Map<Fields, FieldMetaData> tmpMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
        tmpMap.put(Fields.MAX_ROWS, new FieldMetaData("maxRows", (byte)1, 
                new FieldValueMetaData((byte)10)));
        tmpMap.put(Fields.MAX_BYTES, new FieldMetaData("maxBytes", (byte) 2, 
                new FieldValueMetaData((byte)10)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(TSparkGetDirectResults.class, metaDataMap);
    }
    
    public TSparkGetDirectResults() {
    }
    
    public TSparkGetDirectResults(
            long maxRows)
    {
        this();
        this.maxRows = maxRows;
        // Assigning the public field directly does not set this bit; only this constructor, the
        // setter or a read marks maxRows as present.
        setMaxRowsIsSet(true);
    }
    
    /**
     * Returns true if field maxRows is set (has been assigned a value) and false otherwise
     */
    public boolean isSetMaxRows() {
        return BitUtils.isBitSet(this.optionalBits, __MAXROWS_ISSET_ID);
    }
    
    public void setMaxRowsIsSet(boolean value) {
        // Changes only bit 0; the maxBytes bit is kept as it was.
        this.optionalBits = BitUtils.setBit(optionalBits, __MAXROWS_ISSET_ID, value);
    }
    
    /**
     * Returns true if field maxBytes is set (has been assigned a value) and false otherwise
     */
    public boolean isSetMaxBytes() {
        return BitUtils.isBitSet(this.optionalBits, __MAXBYTES_ISSET_ID);
    }
    
    public void setMaxBytesIsSet(boolean value) {
        this.optionalBits = BitUtils.setBit(optionalBits, __MAXBYTES_ISSET_ID, value);
    }
    
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof TSparkGetDirectResults)
            return this.deepEquals((TSparkGetDirectResults)that);
        return false;
    }
    
    public boolean deepEquals(TSparkGetDirectResults that) {
        if (that == null)
            return false;
        if (this == that)
            return true;
        
        // Both presence flags for maxRows are constant true, so maxRows values are always
        // compared, whatever their set bits.
        boolean this_present_maxRows = true;
        boolean that_present_maxRows = true;
        if (this_present_maxRows || that_present_maxRows) {
            if (!(this_present_maxRows && that_present_maxRows))
                return false;
            if (this.maxRows != that.maxRows)
                return false;
        }
        
        boolean this_present_maxBytes = true && this.isSetMaxBytes();
        boolean that_present_maxBytes = true && that.isSetMaxBytes();
        // maxBytes counts only when set. If one side has it and the other does not, the result is
        // false. If neither has it, differing leftover values are ignored.
        if (this_present_maxBytes || that_present_maxBytes) {
            if (!(this_present_maxBytes && that_present_maxBytes))
                return false;
            if (this.maxBytes != that.maxBytes)
                return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        int hashCode = 1;
        
        // maxRows is always hashed. A presence marker for maxBytes follows, then its value only
        // when set, which matches what deepEquals compares.
        hashCode = hashCode * 8191 + Comparators.hashLong(maxRows);
        
        hashCode = hashCode * 8191 + ((isSetMaxBytes()) ? 131071 : 524287);
        if (isSetMaxBytes())
            hashCode = hashCode * 8191 + Comparators.hashLong(maxBytes);
        
        return hashCode;
    }
    
    public int compareTyped(TSparkGetDirectResults other) {
        // Instances of different classes are ordered by class name before any field is looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        
        int lastComparison = 0;
        
        // Unlike deepEquals, ordering checks maxRows' set bit: unset sorts before set because
        // false orders before true, and values are compared only when both are set.
        lastComparison = Boolean.valueOf(isSetMaxRows()).compareTo(other.isSetMaxRows());
        if (0 != lastComparison) {
            return lastComparison;
        }
        if (isSetMaxRows()) {
            lastComparison = Comparators.compareLongs(maxRows, other.maxRows);
            if (0 != lastComparison) {
                return lastComparison;
            }
        }
        
        lastComparison = Boolean.valueOf(isSetMaxBytes()).compareTo(other.isSetMaxBytes());
        if (0 != lastComparison) {
            return lastComparison;
        }
        if (isSetMaxBytes()) {
            lastComparison = Comparators.compareLongs(maxBytes, other.maxBytes);
            if (0 != lastComparison) {
                return lastComparison;
            }
        }
        
        return 0;
    }
    
    @Override
    public void write(TProtocol prot) throws QueryException {
        // Both read and write pick the standard or the tuple scheme from the protocol, so the same
        // struct can go through either format.
        TSparkGetDirectResults.getScheme(prot).write(prot, this);
    }
    
    @Override
    public void read(TProtocol prot) throws QueryException {
        TSparkGetDirectResults.getScheme(prot).read(prot, this);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TSparkGetDirectResults(");
        boolean first = true;
        
        sb.append("maxRows:");
        // maxRows always prints and maxBytes only when set, for example
        // "TSparkGetDirectResults(maxRows:100, maxBytes:1024)".
        sb.append(this.maxRows);
        first = false;
        if (isSetMaxBytes()) {
            if (!first) sb.append(", ");
            sb.append("maxBytes:");
            sb.append(this.maxBytes);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }
    
    public void validate() throws QueryException {
    }
    
    private static <S extends Scheme> S getScheme(TProtocol prot) {
        // The standard factory is used when the protocol's scheme is StandardSchemeBase; any other
        // value gets the tuple factory.
        return (StandardSchemeBase.class.equals(prot.getScheme()) ? standardSchemeFactory : tupleSchemeFactory).getScheme();
    }
    
    @Override
    public int compareTo(Object thatObject) {
        // Any other type throws ClassCastException, and null fails inside compareTyped at
        // other.getClass().
        return compareTyped((TSparkGetDirectResults) thatObject);
    }
    
    static class StandardSchemeFactory implements SchemeFactory {
        private StandardSchemeFactory() {
        }
        
        public StandardScheme getScheme() {
            return new StandardScheme();
        }
        
        public Scheme createScheme() {
            return getScheme();
        }
    }
    
    static class StandardScheme extends StandardSchemeBase<TSparkGetDirectResults> {
        
        private StandardScheme() {
        }
        
        public void read(TProtocol prot, TSparkGetDirectResults struct) throws QueryException {
            prot.readStructBegin();
            while (true)
            {
                BellaNo.TField schemeField = prot.readFieldBegin();
                // A stop type ends the field list. A known id with the wrong type, or an unknown
                // id, is skipped rather than rejected.
                if (schemeField.type == 0) { // field type STOP
                    break;
                }
                switch (schemeField.id) {
                    case 1: // MAX_ROWS
                        if (schemeField.type == 10) { // field type I64
                            struct.maxRows = prot.readI64();
                            struct.setMaxRowsIsSet(true);
                        } else {
                            ProtocolUtil.skip(prot, schemeField.type);
                        }
                        break;
                    case 2: // MAX_BYTES
                        if (schemeField.type == 10) { // field type I64
                            struct.maxBytes = prot.readI64();
                            struct.setMaxBytesIsSet(true);
                        } else {
                            ProtocolUtil.skip(prot, schemeField.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(prot, schemeField.type);
                }
                prot.readFieldEnd();
            }
            prot.readStructEnd();
            
            // check for required fields of primitive type, which can't be checked in the validate method
            if (!struct.isSetMaxRows()) {
                // For example, input that carries only field 2 reaches this point with bit 0 clear
                // and throws.
                throw new RequiredFieldException("Required field 'maxRows' was not found in serialized data! Struct: " + struct.toString());
            }
            struct.validate();
        }
        
        public void write(TProtocol prot, TSparkGetDirectResults struct) throws QueryException {
            struct.validate();
            
            prot.writeStructBegin(structDesc);
            // maxRows is written whether or not its bit is set; maxBytes is written only when set.
            prot.writeFieldBegin(maxRowsDesc);
            prot.writeI64(struct.maxRows);
            prot.writeFieldEnd();
            if (struct.isSetMaxBytes()) {
                prot.writeFieldBegin(maxBytesDesc);
                prot.writeI64(struct.maxBytes);
                prot.writeFieldEnd();
            }
            prot.writeFieldStop();
            prot.writeStructEnd();
        }
        
    }
    
    static class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
        }
        
        public TupleScheme getScheme() {
            return new TupleScheme();
        }
        
        public Scheme createScheme() {
            return getScheme();
        }
    }
    
    static class TupleScheme extends TupleSchemeBase<TSparkGetDirectResults> {
        
        private TupleScheme() {
        }
        
        @Override
        public void write(TProtocol prot, TSparkGetDirectResults struct) throws QueryException {
            // The tuple form needs a BinaryProtocol; any other protocol throws ClassCastException
            // here.
            BinaryProtocol oprot = (BinaryProtocol) prot;
            oprot.writeI64(struct.maxRows);
            BitSet optionals = new BitSet();
            if (struct.isSetMaxBytes()) {
                optionals.set(0);
            }
            // The one-bit mask holds maxBytes' presence in bit 0. The tuple form has no field ids,
            // so the reader must follow the same order: maxRows, mask, then maxBytes if flagged.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetMaxBytes()) {
                oprot.writeI64(struct.maxBytes);
            }
        }
        
        @Override
        public void read(TProtocol prot, TSparkGetDirectResults struct) throws QueryException {
            BinaryProtocol iprot = (BinaryProtocol) prot;
            struct.maxRows = iprot.readI64();
            // The tuple form always carries maxRows, so it is marked set without any check.
            struct.setMaxRowsIsSet(true);
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                struct.maxBytes = iprot.readI64();
                struct.setMaxBytesIsSet(true);
            }
        }
    }
    
}

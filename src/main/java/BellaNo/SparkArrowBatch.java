/*
 * Thrift-style struct that carries one binary batch and its row count, with presence tracking,
 * equality, hashing, ordering and two wire encodings. write and read choose an encoding by the
 * protocol's scheme class. The standard scheme writes tagged fields ended by a stop marker and
 * skips unknown fields on read. The tuple scheme writes the two values back to back with no tags.
 * validate requires batch; whether rowCount is set is held in bit 0 of bitfield, not by nullness.
 */
package BellaNo;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SparkArrowBatch implements ThriftStruct, Serializable, Cloneable, Comparable {
   private static final TStruct STRUCT_DESC = new TStruct("TSparkArrowBatch");
   /**
    * Field descriptors for the standard scheme: ids 1 and 2 with type codes 11 and 10. The schemes
    * read and write these codes as binary and as a 64-bit integer.
    */
   private static final TField BATCH_FIELD_DESC = new TField("batch", (byte)11, (short)1);
   private static final TField ROW_COUNT_FIELD_DESC = new TField("rowCount", (byte)10, (short)2);
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new StandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TupleSchemeFactory();
   public ByteBuffer batch;
   public long rowCount;
   /**
    * Bit 0 records whether rowCount has been set, because a primitive long cannot be null.
    */
   private byte bitfield = 0;
   public static final Map<Fields, FieldMetaData> metaDataMap;

   /**
    * Replaces the field with the result of Comparators.asArrayBuffer, routed through setBatch, and
    * then returns that buffer's backing array, or null when the field is null.
    */
   public byte[] getBatch() {
      this.setBatch(Comparators.asArrayBuffer(this.batch));
      return this.batch == null ? null : this.batch.array();
   }

   public SparkArrowBatch setBatch(ByteBuffer batch) {
      this.batch = Comparators.copyBuffer(batch);
      return this;
   }

   public boolean isSetBatch() {
      return this.batch != null;
   }

   /**
    * Whether batch is set depends only on nullness, so passing true changes nothing and only false
    * clears the field.
    */
   public void setBatchIsSet(boolean value) {
      if (!value) {
         this.batch = null;
      }

   }

   public long getRowCount() {
      return this.rowCount;
   }

   public boolean isSetRowCount() {
      return BitUtils.isBitSet(this.bitfield, 0);
   }

   public void setRowCountIsSet(boolean value) {
      this.bitfield = BitUtils.setBit(this.bitfield, 0, value);
   }

   @Override
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof SparkArrowBatch ? this.deepEquals((SparkArrowBatch)that) : false;
      }
   }

   /**
    * Equality needs both batches to be absent, or both to be present and equal. rowCount is always
    * compared by value, whatever its set flag says.
    */
   public boolean deepEquals(SparkArrowBatch that) {
      if (that == null) {
         return false;
      } else if (this == that) {
         return true;
      } else {
         boolean this_present_batch = this.isSetBatch();
         boolean that_present_batch = that.isSetBatch();
         if (this_present_batch || that_present_batch) {
            if (!this_present_batch || !that_present_batch) {
               return false;
            }

            if (!this.batch.equals(that.batch)) {
               return false;
            }
         }

         boolean this_present_rowCount = true;
         boolean that_present_rowCount = true;
         if (this_present_rowCount || that_present_rowCount) {
            if (!this_present_rowCount || !that_present_rowCount) {
               return false;
            }

            if (this.rowCount != that.rowCount) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      int hashCode = 1;
      // Whether batch is present is mixed in as one of two marker constants before its contents,
      // and the hash of rowCount is always added. With no batch, the first step gives (8191 +
      // 524287) * 8191, which wraps in int arithmetic to 66,560,002 before hashLong(rowCount) is
      // added.
      hashCode = hashCode * 8191 + (this.isSetBatch() ? 131071 : 524287);
      if (this.isSetBatch()) {
         hashCode = hashCode * 8191 + this.batch.hashCode();
      }

      hashCode = hashCode * 8191 + Comparators.hashLong(this.rowCount);
      return hashCode;
   }

   /**
    * When the classes differ, orders by class name. Otherwise it orders by batch presence (absent
    * before present), then batch contents, then rowCount presence, and last rowCount value; the
    * first nonzero step decides.
    */
   public int compareFields(SparkArrowBatch other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetBatch()).compareTo(other.isSetBatch());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetBatch()) {
               lastComparison = Comparators.compareComparables(this.batch, other.batch);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetRowCount()).compareTo(other.isSetRowCount());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetRowCount()) {
                  lastComparison = Comparators.compareLongs(this.rowCount, other.rowCount);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   @Override
   public void write(TProtocol oprot) throws QueryException {
      (getScheme(oprot)).write(oprot, this);
   }

   @Override
   public void read(TProtocol iprot) throws QueryException {
      (getScheme(iprot)).read(iprot, this);
   }

   @Override
   public String toString() {
      // Produces TSparkArrowBatch(batch:..., rowCount:N), printing null for a missing batch.
      StringBuilder sb = new StringBuilder("TSparkArrowBatch(");
      boolean first = true;
      sb.append("batch:");
      if (this.batch == null) {
         sb.append("null");
      } else {
         Comparators.appendByteBuffer(this.batch, sb);
      }

      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("rowCount:");
      sb.append(this.rowCount);
      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Only batch is checked here; the standard scheme's read enforces that rowCount is present.
    */
   public void validate() throws QueryException {
      if (this.batch == null) {
         throw new RequiredFieldException("Required field 'batch' was not present! Struct: " + this.toString());
      }
   }

   /**
    * The standard scheme is chosen only when the protocol reports StandardSchemeBase as its scheme
    * class; every other protocol gets the tuple scheme. Each call builds a new scheme object from
    * the chosen factory.
    */
   private static <S extends Scheme> S getScheme(TProtocol iproto) {
      SchemeFactory factory = StandardSchemeBase.class.equals(iproto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY;
      return (S)factory.getScheme();
   }

   @Override
   public int compareTo(Object other) {
      return this.compareFields((SparkArrowBatch)other);
   }

   static {
      // At class load, registers the metadata for each field, keyed by the Fields constants, in an
      // unmodifiable map recorded under this class.
      EnumMap tmpMap = new EnumMap(Fields.class);
      tmpMap.put(SparkArrowBatch.Fields.BATCH, new FieldMetaData("batch", (byte)1, new FieldValueMetaData((byte)11, true)));
      tmpMap.put(SparkArrowBatch.Fields.ROW_COUNT, new FieldMetaData("rowCount", (byte)1, new FieldValueMetaData((byte)10)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(SparkArrowBatch.class, metaDataMap);
   }

   static class TupleSchemeFactory implements SchemeFactory {
      private TupleSchemeFactory() {
      }

      public TupleScheme create() {
         return new TupleScheme();
      }

      @Override
      public Scheme getScheme() {
         return this.create();
      }
   }

   static class TupleScheme extends TupleSchemeBase<SparkArrowBatch> {
      private TupleScheme() {
      }

      @Override
      public void write(TProtocol prot, SparkArrowBatch struct) throws QueryException {
         // The tuple form expects a BinaryProtocol. It writes batch and then rowCount with no
         // field ids or presence flags, so read must take them in the same order.
         BinaryProtocol oprot = (BinaryProtocol)prot;
         oprot.writeBinary(struct.batch);
         oprot.writeI64(struct.rowCount);
      }

      @Override
      public void read(TProtocol prot, SparkArrowBatch struct) throws QueryException {
         BinaryProtocol iprot = (BinaryProtocol)prot;
         // This encoding always carries both values, so both set flags are raised unconditionally.
         struct.batch = iprot.readBinary();
         struct.setBatchIsSet(true);
         struct.rowCount = iprot.readI64();
         struct.setRowCountIsSet(true);
      }
   }

   static class StandardSchemeFactory implements SchemeFactory {
      private StandardSchemeFactory() {
      }

      public StandardScheme create() {
         return new StandardScheme();
      }

      @Override
      public Scheme getScheme() {
         return this.create();
      }
   }

   static class StandardScheme extends StandardSchemeBase {
      private StandardScheme() {
      }

      public void read(TProtocol iprot, SparkArrowBatch struct) throws QueryException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type 0 marks the end of the struct. The required fields are checked only at that
            // point, after every field has been consumed.
            if (schemeField.type == 0) {
               iprot.readStructEnd();
               if (!struct.isSetRowCount()) {
                  throw new RequiredFieldException("Required field 'rowCount' was not found in serialized data! Struct: " + struct.toString());
               }

               struct.validate();
               return;
            }

            // A known id with an unexpected type, and any unknown id, is skipped, not rejected, so
            // extra fields from other writers are tolerated.
            switch (schemeField.id) {
               case 1:
                  if (schemeField.type == 11) {
                     struct.batch = iprot.readBinary();
                     struct.setBatchIsSet(true);
                  } else {
                     ProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               case 2:
                  if (schemeField.type == 10) {
                     struct.rowCount = iprot.readI64();
                     struct.setRowCountIsSet(true);
                  } else {
                     ProtocolUtil.skip(iprot, schemeField.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, schemeField.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(TProtocol oprot, SparkArrowBatch struct) throws QueryException {
         // Validation runs before anything is written, so a missing batch throws without leaving a
         // partial struct in the output.
         struct.validate();
         oprot.writeStructBegin(SparkArrowBatch.STRUCT_DESC);
         if (struct.batch != null) {
            oprot.writeFieldBegin(SparkArrowBatch.BATCH_FIELD_DESC);
            oprot.writeBinary(struct.batch);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldBegin(SparkArrowBatch.ROW_COUNT_FIELD_DESC);
         oprot.writeI64(struct.rowCount);
         oprot.writeFieldEnd();
         // The stop marker written here is what ends the read loop on the receiving side.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

      @Override
      public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
         this.write(oprot, (SparkArrowBatch)struct);
      }

      @Override
      public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
         this.read(iprot, (SparkArrowBatch)struct);
      }
   }

   public static enum Fields implements TFieldIdEnum {
      BATCH((short)1, "batch"),
      ROW_COUNT((short)2, "rowCount");

      /**
       * Lookup from field name to constant, filled once in the static block below with both
       * constants.
       */
      private static final Map<String, Fields> byName = new HashMap<>();
      private final short thriftId;
      private final String fieldName;

      static {
         for (Fields field : EnumSet.allOf(Fields.class)) {
            byName.put(field.getFieldName(), field);
         }

      }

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

/*
 * Response struct with one required status field, providing equality, hashing, ordering,
 * validation and serialization for it. read and write pick a scheme from the protocol's scheme
 * class: the standard scheme reads tagged fields until a stop marker and writes a field header
 * around status, while the tuple scheme reads and writes status alone with no header. The standard
 * scheme validates on both read and write, and the tuple scheme assumes status is set. The static
 * block builds and registers the field metadata once when the class loads.
 */
package BellaNo;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CloseOperationResponse implements ThriftStruct, Serializable, Cloneable, Comparable {
   private static final TStruct STRUCT_DESC = new TStruct("TCloseOperationResp");
   private static final TField STATUS_FIELD_DESC = new TField("status", (byte)12, (short)1);
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new CloseOperationRespStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new CloseOperationRespTupleSchemeFactory();
   public StatusStruct status;
   public static final Map<Fields, FieldMetaData> metaDataMap;

   public boolean isSetStatus() {
      return this.status != null;
   }

   /**
    * Only clearing has an effect: false nulls status, while true does nothing because being set
    * just means status is non-null.
    */
   public void setStatusIsSet(boolean isSet) {
      if (!isSet) {
         this.status = null;
      }

   }

   @Override
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      } else {
         // Delegates to isEqualTo for any CloseOperationResponse, including subclasses.
         return other instanceof CloseOperationResponse ? this.isEqualTo((CloseOperationResponse)other) : false;
      }
   }

   public boolean isEqualTo(CloseOperationResponse other) {
      if (other == null) {
         return false;
      } else if (this == other) {
         return true;
      } else {
         boolean thisHasStatus = this.isSetStatus();
         boolean otherHasStatus = other.isSetStatus();
         // Unset on both sides counts as equal; set on exactly one side is unequal, and set on
         // both compares the nested structs.
         if (thisHasStatus || otherHasStatus) {
            if (!thisHasStatus || !otherHasStatus) {
               return false;
            }

            if (!this.status.isEqualTo(other.status)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      int hash = 1;
      // The presence flag is mixed in first so an unset status hashes differently from a set one:
      // unset gives 8191 + 524287 = 532478, set starts from 8191 + 131071 = 139262 before adding
      // the status hash.
      hash = hash * 8191 + (this.isSetStatus() ? 131071 : 524287);
      if (this.isSetStatus()) {
         hash = hash * 8191 + this.status.hashCode();
      }

      return hash;
   }

   public int compareToValue(CloseOperationResponse other) {
      // Different runtime classes are ordered by class name, so subclasses sort apart from this
      // class.
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int result = 0;
         // false sorts before true, so a response without status precedes one with it.
         result = Boolean.valueOf(this.isSetStatus()).compareTo(other.isSetStatus());
         if (result != 0) {
            return result;
         } else {
            if (this.isSetStatus()) {
               result = Comparators.compareComparables(this.status, other.status);
               if (result != 0) {
                  return result;
               }
            }

            return 0;
         }
      }
   }

   @Override
   public void read(TProtocol protocol) throws QueryException {
      // Decoding goes through the scheme picked by getScheme, so the same struct can be read from
      // either wire layout.
      getScheme(protocol).read(protocol, this);
   }

   @Override
   public void write(TProtocol protocol) throws QueryException {
      getScheme(protocol).write(protocol, this);
   }

   @Override
   public String toString() {
      // An unset status prints as TCloseOperationResp(status:null).
      StringBuilder builder = new StringBuilder("TCloseOperationResp(");
      boolean first = true;
      builder.append("status:");
      if (this.status == null) {
         builder.append("null");
      } else {
         builder.append(this.status);
      }

      first = false;
      builder.append(")");
      return builder.toString();
   }

   public void validate() throws QueryException {
      if (this.status == null) {
         // A missing status throws before anything else; nested validation runs only when status
         // is present.
         throw new RequiredFieldException("Required field 'status' was not present! Struct: " + this.toString());
      } else {
         if (this.status != null) {
            this.status.validate();
         }

      }
   }

   private static <S extends Scheme> S getScheme(TProtocol protocol) {
      // Standard scheme when the protocol's scheme class is exactly StandardSchemeBase, tuple
      // scheme otherwise; each call builds a new scheme object through the factory.
      return (S)(StandardSchemeBase.class.equals(protocol.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
   }

   @Override
   public int compareTo(Object other) {
      // The cast throws ClassCastException for any argument that is not a CloseOperationResponse.
      return this.compareToValue((CloseOperationResponse)other);
   }

   static {
      // Built once at class load and published read-only; addStructMetaDataMap registers it under
      // this class.
      EnumMap fieldMap = new EnumMap(Fields.class);
      fieldMap.put(CloseOperationResponse.Fields.STATUS, new FieldMetaData("status", (byte)1, new StructMetaData((byte)12, StatusStruct.class)));
      metaDataMap = Collections.unmodifiableMap(fieldMap);
      FieldMetaData.addStructMetaDataMap(CloseOperationResponse.class, metaDataMap);
   }

   static class CloseOperationRespTupleSchemeFactory implements SchemeFactory {
      private CloseOperationRespTupleSchemeFactory() {
      }

      public CloseOperationRespTupleScheme getScheme() {
         return new CloseOperationRespTupleScheme();
      }
   }

   static class CloseOperationRespStandardSchemeFactory implements SchemeFactory {
      private CloseOperationRespStandardSchemeFactory() {
      }

      public CloseOperationRespStandardScheme getScheme() {
         return new CloseOperationRespStandardScheme();
      }
   }

   static class CloseOperationRespStandardScheme extends StandardSchemeBase {
      private CloseOperationRespStandardScheme() {
      }

      public void read(TProtocol protocol, CloseOperationResponse struct) throws QueryException {
         // Reads fields until a field with type 0 appears, then validates. A stream without
         // status therefore throws RequiredFieldException at the end.
         protocol.readStructBegin();

         while(true) {
            TField field = protocol.readFieldBegin();
            if (field.type == 0) {
               protocol.readStructEnd();
               struct.validate();
               return;
            }

            switch(field.id) {
            case 1:
               // Id 1 with any other type is skipped instead of rejected, which leaves status
               // null and fails validation.
               if (field.type == 12) {
                  struct.status = new StatusStruct();
                  struct.status.read(protocol);
                  struct.setStatusIsSet(true);
               } else {
                  ProtocolUtil.skip(protocol, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(protocol, field.type);
            }

            // Runs after every non-stop field, including skipped ones, keeping the protocol's
            // field framing balanced.
            protocol.readFieldEnd();
         }
      }

      public void write(TProtocol protocol, CloseOperationResponse struct) throws QueryException {
         // Validation comes first, so a missing status throws before anything reaches the
         // protocol.
         struct.validate();
         protocol.writeStructBegin(CloseOperationResponse.STRUCT_DESC);
         if (struct.status != null) {
            protocol.writeFieldBegin(CloseOperationResponse.STATUS_FIELD_DESC);
            struct.status.write(protocol);
            protocol.writeFieldEnd();
         }

         // The field stop closes the field list, which the reader loop relies on to end the
         // struct.
         protocol.writeFieldStop();
         protocol.writeStructEnd();
      }

      @Override
      public void read(TProtocol protocol, ThriftStruct struct) throws QueryException {
         this.read(protocol, (CloseOperationResponse)struct);
      }

      @Override
      public void write(TProtocol protocol, ThriftStruct struct) throws QueryException {
         this.write(protocol, (CloseOperationResponse)struct);
      }
   }

   static class CloseOperationRespTupleScheme extends TupleSchemeBase<CloseOperationResponse> {
      private CloseOperationRespTupleScheme() {
      }

      @Override
      public void write(TProtocol protocol, CloseOperationResponse struct) throws QueryException {
         // Requires a BinaryProtocol; status goes out with no field header, so the tuple read must
         // expect exactly this layout.
         BinaryProtocol tupleProtocol = (BinaryProtocol)protocol;
         struct.status.write(tupleProtocol);
      }

      @Override
      public void read(TProtocol protocol, CloseOperationResponse struct) throws QueryException {
         BinaryProtocol tupleProtocol = (BinaryProtocol)protocol;
         // No presence bits are read: status is decoded every time because it is the only field
         // and is required.
         struct.status = new StatusStruct();
         struct.status.read(tupleProtocol);
         struct.setStatusIsSet(true);
      }
   }

   /**
    * Ties the single field to its id 1 and its name; BY_NAME is filled from every constant in the
    * static block below.
    */
   public static enum Fields implements TFieldIdEnum {
      STATUS((short)1, "status");

      private static final Map<String, Fields> BY_NAME = new HashMap();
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

      static {
         Iterator iterator = EnumSet.allOf(Fields.class).iterator();

         while(iterator.hasNext()) {
            Fields field = (Fields)iterator.next();
            BY_NAME.put(field.getFieldName(), field);
         }

      }
   }
}

/*
 * Request struct for fetching primary keys over a Thrift-style protocol. It carries a required
 * session handle, optional catalog, schema and table names, and optional direct-results settings.
 * A field counts as set exactly when it is non-null, so the setXxxIsSet(false) methods just clear
 * the field. read and write pick a codec in getScheme. The standard scheme writes fields tagged
 * with id and type and validates. The tuple scheme writes the handle, then a four-bit presence
 * mask, then only the present optional fields in a fixed order. equals, hashCode and
 * compareStructs walk the five fields in the same order.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class GetPrimaryKeysRequest implements ThriftStruct, Serializable, Cloneable, Comparable {
   /**
    * Struct name written by the standard scheme at the start of each struct.
    */
   private static final TStruct STRUCT_DESC = new TStruct("TGetPrimaryKeysReq");
   /**
    * Each descriptor pairs a field name with a Thrift type code and a field id. Type 12 is a
    * nested struct and 11 a string, matching the type checks in the standard scheme's read loop.
    */
   private static final TField SESSION_HANDLE_FIELD_DESC = new TField("sessionHandle", (byte)12, (short)1);
   private static final TField CATALOG_NAME_FIELD_DESC = new TField("catalogName", (byte)11, (short)2);
   private static final TField SCHEMA_NAME_FIELD_DESC = new TField("schemaName", (byte)11, (short)3);
   private static final TField TABLE_NAME_FIELD_DESC = new TField("tableName", (byte)11, (short)4);
   /**
    * The standard reader recognises the direct-results field only under id 1281; the same field
    * under any other id is skipped as unknown.
    */
   private static final TField GET_DIRECT_RESULTS_FIELD_DESC = new TField("getDirectResults", (byte)12, (short)1281);
   /**
    * Both codec factories are built once per class and chosen per protocol by getScheme.
    */
   private static final SchemeFactory STANDARD_SCHEME_FACTORY = new GetPrimaryKeysRequest.GetPrimaryKeysRequestStandardSchemeFactory();
   private static final SchemeFactory TUPLE_SCHEME_FACTORY = new GetPrimaryKeysRequest.GetPrimaryKeysRequestTupleSchemeFactory();
   /**
    * The four fields that may be absent; sessionHandle is left out because validate requires it.
    */
   private static final GetPrimaryKeysRequest.GetPrimaryKeysRequestField[] OPTIONAL_FIELDS;
   /**
    * Per-field metadata keyed by the field enum, filled and registered globally in the static
    * block below.
    */
   public static final Map<GetPrimaryKeysRequest.GetPrimaryKeysRequestField, FieldMetaData> metaDataMap;
   public ConnectionCursor sessionHandle;
   public String catalogName;
   public String schemaName;
   public String tableName;
   public TSparkGetDirectResults getDirectResults;

   /**
    * All fields start null, that is unset, so validate fails until a session handle is assigned.
    */
   public GetPrimaryKeysRequest() {
   }

   public GetPrimaryKeysRequest(ConnectionCursor sessionHandle) {
      this();
      this.sessionHandle = sessionHandle;
   }

   public boolean isSetSessionHandle() {
      return this.sessionHandle != null;
   }

   /**
    * Passing true does nothing; a field becomes set only by assigning a non-null value. The same
    * holds for every setXxxIsSet method below.
    */
   public void setSessionHandleIsSet(boolean value) {
      if(!value) {
         this.sessionHandle = null;
      }

   }

   public boolean isSetCatalogName() {
      return this.catalogName != null;
   }

   public void setCatalogNameIsSet(boolean value) {
      if(!value) {
         this.catalogName = null;
      }

   }

   public boolean isSetSchemaName() {
      return this.schemaName != null;
   }

   public void setSchemaNameIsSet(boolean value) {
      if(!value) {
         this.schemaName = null;
      }

   }

   public boolean isSetTableName() {
      return this.tableName != null;
   }

   public void setTableNameIsSet(boolean value) {
      if(!value) {
         this.tableName = null;
      }

   }

   /**
    * Returns this so setters can be chained.
    */
   public GetPrimaryKeysRequest setGetDirectResults(TSparkGetDirectResults getDirectResults) {
      this.getDirectResults = getDirectResults;
      return this;
   }

   /**
    * Alias for setGetDirectResults with identical behaviour.
    */
   public GetPrimaryKeysRequest setDirectResults(TSparkGetDirectResults getDirectResults) {
      return setGetDirectResults(getDirectResults);
   }

   public boolean isSetGetDirectResults() {
      return this.getDirectResults != null;
   }

   public void setGetDirectResultsIsSet(boolean value) {
      if(!value) {
         this.getDirectResults = null;
      }

   }

   @Override
   public boolean equals(Object that) {
      // An object of an unrelated type compares unequal instead of raising ClassCastException.
      if(that == null) {
         return false;
      } else {
         return that instanceof GetPrimaryKeysRequest?this.structEquals((GetPrimaryKeysRequest)that):false;
      }
   }

   public boolean structEquals(GetPrimaryKeysRequest that) {
      if(that == null) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         boolean this_present_sessionHandle = this.isSetSessionHandle();
         boolean that_present_sessionHandle = that.isSetSessionHandle();
         // Rule repeated for every field: if either side has the field set, both must have it and
         // the values must match; if neither has it, the field is skipped.
         if(this_present_sessionHandle || that_present_sessionHandle) {
            if(!this_present_sessionHandle || !that_present_sessionHandle) {
               return false;
            }

            // Nested structs are compared with isEqualTo and deepEquals rather than equals, while
            // strings use String.equals.
            if(!this.sessionHandle.isEqualTo(that.sessionHandle)) {
               return false;
            }
         }

         boolean this_present_catalogName = this.isSetCatalogName();
         boolean that_present_catalogName = that.isSetCatalogName();
         if(this_present_catalogName || that_present_catalogName) {
            if(!this_present_catalogName || !that_present_catalogName) {
               return false;
            }

            if(!this.catalogName.equals(that.catalogName)) {
               return false;
            }
         }

         boolean this_present_schemaName = this.isSetSchemaName();
         boolean that_present_schemaName = that.isSetSchemaName();
         if(this_present_schemaName || that_present_schemaName) {
            if(!this_present_schemaName || !that_present_schemaName) {
               return false;
            }

            if(!this.schemaName.equals(that.schemaName)) {
               return false;
            }
         }

         boolean this_present_tableName = this.isSetTableName();
         boolean that_present_tableName = that.isSetTableName();
         if(this_present_tableName || that_present_tableName) {
            if(!this_present_tableName || !that_present_tableName) {
               return false;
            }

            if(!this.tableName.equals(that.tableName)) {
               return false;
            }
         }

         boolean this_present_getDirectResults = this.isSetGetDirectResults();
         boolean that_present_getDirectResults = that.isSetGetDirectResults();
         if(this_present_getDirectResults || that_present_getDirectResults) {
            if(!this_present_getDirectResults || !that_present_getDirectResults) {
               return false;
            }

            if(!this.getDirectResults.deepEquals(that.getDirectResults)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      // Each field adds a presence marker, 131071 if set and 524287 if not, and when set its own
      // hash, multiplying by 8191 before each addition; int overflow simply wraps. With every
      // field unset the first step gives 1*8191+524287 = 532478, and the same marker step repeats
      // for the remaining four fields.
      int hashCode = 1;
      boolean present_sessionHandle = true && this.isSetSessionHandle();
      // Unset fields still change the hash through their marker, so structs with different fields
      // set hash differently even when all values are null.
      hashCode = hashCode * 8191 + (present_sessionHandle?131071:524287);
      if(present_sessionHandle) {
         hashCode = hashCode * 8191 + this.sessionHandle.hashCode();
      }

      boolean present_catalogName = true && this.isSetCatalogName();
      hashCode = hashCode * 8191 + (present_catalogName?131071:524287);
      if(present_catalogName) {
         hashCode = hashCode * 8191 + this.catalogName.hashCode();
      }

      boolean present_schemaName = true && this.isSetSchemaName();
      hashCode = hashCode * 8191 + (present_schemaName?131071:524287);
      if(present_schemaName) {
         hashCode = hashCode * 8191 + this.schemaName.hashCode();
      }

      boolean present_tableName = true && this.isSetTableName();
      hashCode = hashCode * 8191 + (present_tableName?131071:524287);
      if(present_tableName) {
         hashCode = hashCode * 8191 + this.tableName.hashCode();
      }

      boolean present_getDirectResults = true && this.isSetGetDirectResults();
      hashCode = hashCode * 8191 + (present_getDirectResults?131071:524287);
      if(present_getDirectResults) {
         hashCode = hashCode * 8191 + this.getDirectResults.hashCode();
      }

      return hashCode;
   }

   public int compareStructs(GetPrimaryKeysRequest that) {
      // If the runtime classes differ, as with a subclass, the order is fixed by class name before
      // any field is examined. A null argument is not handled and fails at that.getClass().
      if(!this.getClass().equals(that.getClass())) {
         return this.getClass().getName().compareTo(that.getClass().getName());
      } else {
         int lastComparison = 0;
         // Per field, unset sorts before set because Boolean false is less than true; when both
         // are set the values decide. The first non-zero result wins, in the order sessionHandle,
         // catalogName, schemaName, tableName, getDirectResults.
         lastComparison = Boolean.valueOf(this.isSetSessionHandle()).compareTo(Boolean.valueOf(that.isSetSessionHandle()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetSessionHandle()) {
               // Nested structs are ordered through Comparators.compareValues and the names
               // through Comparators.compareStrings.
               lastComparison = Comparators.compareValues(this.sessionHandle, that.sessionHandle);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetCatalogName()).compareTo(Boolean.valueOf(that.isSetCatalogName()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetCatalogName()) {
                  lastComparison = Comparators.compareStrings(this.catalogName, that.catalogName);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetSchemaName()).compareTo(Boolean.valueOf(that.isSetSchemaName()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetSchemaName()) {
                     lastComparison = Comparators.compareStrings(this.schemaName, that.schemaName);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetTableName()).compareTo(Boolean.valueOf(that.isSetTableName()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetTableName()) {
                        lastComparison = Comparators.compareStrings(this.tableName, that.tableName);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetGetDirectResults()).compareTo(Boolean.valueOf(that.isSetGetDirectResults()));
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.isSetGetDirectResults()) {
                           lastComparison = Comparators.compareValues(this.getDirectResults, that.getDirectResults);
                           if(lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        return 0;
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void read(TProtocol iprot) throws QueryException {
      // Fields are filled in place on this instance. The wire layout expected depends on the
      // protocol's scheme, so the reader must use the same kind of protocol as the writer.
      getScheme(iprot).read(iprot, this);
   }

   @Override
   public void write(TProtocol oprot) throws QueryException {
      getScheme(oprot).write(oprot, this);
   }

   @Override
   public String toString() {
      // sessionHandle is always printed, even when null. Optional fields appear only when set,
      // each preceded by ", ". For example, handle h with only tableName t gives
      // TGetPrimaryKeysReq(sessionHandle:h, tableName:t).
      StringBuilder sb = new StringBuilder("TGetPrimaryKeysReq(");
      boolean first = true;
      sb.append("sessionHandle:");
      if(this.sessionHandle == null) {
         sb.append("null");
      } else {
         sb.append(this.sessionHandle);
      }

      // The handle is always written, so every later field needs the ", " separator.
      first = false;
      if(this.isSetCatalogName()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("catalogName:");
         if(this.catalogName == null) {
            sb.append("null");
         } else {
            sb.append(this.catalogName);
         }

         first = false;
      }

      if(this.isSetSchemaName()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("schemaName:");
         if(this.schemaName == null) {
            sb.append("null");
         } else {
            sb.append(this.schemaName);
         }

         first = false;
      }

      if(this.isSetTableName()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("tableName:");
         if(this.tableName == null) {
            sb.append("null");
         } else {
            sb.append(this.tableName);
         }

         first = false;
      }

      if(this.isSetGetDirectResults()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("getDirectResults:");
         if(this.getDirectResults == null) {
            sb.append("null");
         } else {
            sb.append(this.getDirectResults);
         }

         first = false;
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws QueryException {
      // Only sessionHandle is required. The message embeds toString so the offending struct shows
      // in the error. Nested structs that are present are validated recursively.
      if(this.sessionHandle == null) {
         throw new RequiredFieldException("Required field \'sessionHandle\' was not present! Struct: " + this.toString());
      } else {
         if(this.sessionHandle != null) {
            this.sessionHandle.validate();
         }

         if(this.getDirectResults != null) {
            this.getDirectResults.validate();
         }

      }
   }

   private static <S extends Scheme> S getScheme(TProtocol proto) {
      // Protocols whose scheme is StandardSchemeBase get the tagged-field codec, and any other
      // scheme gets the compact tuple codec. A fresh scheme object is created on every call.
      return (StandardSchemeBase.class.equals(proto.getScheme())?STANDARD_SCHEME_FACTORY:TUPLE_SCHEME_FACTORY).getScheme();
   }

   @Override
   public int compareTo(Object other) {
      // The unchecked cast raises ClassCastException for an argument of another type.
      return this.compareStructs((GetPrimaryKeysRequest)other);
   }

   static {
      // The metadata records requirement level 1 for the handle and 2 for the other four fields,
      // the same split as OPTIONAL_FIELDS.
      OPTIONAL_FIELDS = new GetPrimaryKeysRequestField[]{GetPrimaryKeysRequest.GetPrimaryKeysRequestField.CATALOG_NAME, GetPrimaryKeysRequest.GetPrimaryKeysRequestField.SCHEMA_NAME, GetPrimaryKeysRequest.GetPrimaryKeysRequestField.TABLE_NAME, GetPrimaryKeysRequest.GetPrimaryKeysRequestField.GET_DIRECT_RESULTS};
      Map tmpMap = new EnumMap(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.class);
      tmpMap.put(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.SESSION_HANDLE, new FieldMetaData("sessionHandle", (byte)1, new StructMetaData((byte)12, ConnectionCursor.class)));
      tmpMap.put(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.CATALOG_NAME, new FieldMetaData("catalogName", (byte)2, new FieldValueMetaData((byte)11, "TIdentifier")));
      tmpMap.put(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.SCHEMA_NAME, new FieldMetaData("schemaName", (byte)2, new FieldValueMetaData((byte)11, "TIdentifier")));
      tmpMap.put(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.TABLE_NAME, new FieldMetaData("tableName", (byte)2, new FieldValueMetaData((byte)11, "TIdentifier")));
      tmpMap.put(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.GET_DIRECT_RESULTS, new FieldMetaData("getDirectResults", (byte)2, new StructMetaData((byte)12, TSparkGetDirectResults.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map under this class so generic metadata lookups can find this struct's
      // fields.
      FieldMetaData.addStructMetaDataMap(GetPrimaryKeysRequest.class, metaDataMap);
   }

   /**
    * Compact layout with no field ids or types on the wire; the reader depends on the exact field
    * order used here.
    */
   static class GetPrimaryKeysRequestTupleScheme extends TupleSchemeBase<GetPrimaryKeysRequest> {
      private GetPrimaryKeysRequestTupleScheme() {
      }

      @Override
      public void write(TProtocol prot, GetPrimaryKeysRequest struct) throws QueryException {
         BinaryProtocol oprot = (BinaryProtocol)prot;
         // The handle is written first with no presence bit and with no validate call in this
         // scheme, so it must be non-null before writing.
         struct.sessionHandle.write(oprot);
         BitSet optionals = new BitSet();
         if(struct.isSetCatalogName()) {
            optionals.set(0);
         }

         if(struct.isSetSchemaName()) {
            optionals.set(1);
         }

         if(struct.isSetTableName()) {
            optionals.set(2);
         }

         if(struct.isSetGetDirectResults()) {
            optionals.set(3);
         }

         // Four presence bits in field order: bit 0 catalog, 1 schema, 2 table, 3 direct results.
         // For example, with only schema and table set, bits 1 and 2 are written and only those
         // two strings follow.
         oprot.writeBitSet(optionals, 4);
         if(struct.isSetCatalogName()) {
            oprot.writeString(struct.catalogName);
         }

         if(struct.isSetSchemaName()) {
            oprot.writeString(struct.schemaName);
         }

         if(struct.isSetTableName()) {
            oprot.writeString(struct.tableName);
         }

         if(struct.isSetGetDirectResults()) {
            struct.getDirectResults.write(oprot);
         }

      }

      @Override
      public void read(TProtocol prot, GetPrimaryKeysRequest struct) throws QueryException {
         BinaryProtocol iprot = (BinaryProtocol)prot;
         // Mirrors write: the handle is read first, then the mask decides which optional values
         // follow, in the same order.
         struct.sessionHandle = new ConnectionCursor();
         struct.sessionHandle.read(iprot);
         struct.setSessionHandleIsSet(true);
         // Fields whose bit is clear are not touched, so they keep whatever value this struct
         // already held.
         BitSet incoming = iprot.readBitSet(4);
         if(incoming.get(0)) {
            struct.catalogName = iprot.readString();
            struct.setCatalogNameIsSet(true);
         }

         if(incoming.get(1)) {
            struct.schemaName = iprot.readString();
            struct.setSchemaNameIsSet(true);
         }

         if(incoming.get(2)) {
            struct.tableName = iprot.readString();
            struct.setTableNameIsSet(true);
         }

         if(incoming.get(3)) {
            struct.getDirectResults = new TSparkGetDirectResults();
            struct.getDirectResults.read(iprot);
            struct.setGetDirectResultsIsSet(true);
         }

      }
   }

   /**
    * Each getScheme call returns a new tuple scheme instance.
    */
   static class GetPrimaryKeysRequestTupleSchemeFactory implements SchemeFactory {
      private GetPrimaryKeysRequestTupleSchemeFactory() {
      }

      public GetPrimaryKeysRequest.GetPrimaryKeysRequestTupleScheme getTupleScheme() {
         return new GetPrimaryKeysRequest.GetPrimaryKeysRequestTupleScheme();
      }

      @Override
      public Scheme getScheme() {
         return this.getTupleScheme();
      }
   }

   /**
    * Tagged-field codec: every field carries its id and type, so fields may arrive in any order
    * and unknown ones can be skipped.
    */
   static class GetPrimaryKeysRequestStandardScheme extends StandardSchemeBase {
      private GetPrimaryKeysRequestStandardScheme() {
      }

      public void read(TProtocol iprot, GetPrimaryKeysRequest struct) throws QueryException {
         iprot.readStructBegin();

         while(true) {
            TField schemeField = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the struct. Validation runs only here, so a
            // missing sessionHandle is reported after the whole struct has been consumed.
            if(schemeField.type == 0) {
               iprot.readStructEnd();
               struct.validate();
               return;
            }

            // A known id with an unexpected type is skipped rather than rejected, leaving that
            // field unchanged.
            switch(schemeField.id) {
            case 1:
               if(schemeField.type == 12) {
                  struct.sessionHandle = new ConnectionCursor();
                  struct.sessionHandle.read(iprot);
                  struct.setSessionHandleIsSet(true);
               } else {
                  ProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 2:
               if(schemeField.type == 11) {
                  struct.catalogName = iprot.readString();
                  struct.setCatalogNameIsSet(true);
               } else {
                  ProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 3:
               if(schemeField.type == 11) {
                  struct.schemaName = iprot.readString();
                  struct.setSchemaNameIsSet(true);
               } else {
                  ProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 4:
               if(schemeField.type == 11) {
                  struct.tableName = iprot.readString();
                  struct.setTableNameIsSet(true);
               } else {
                  ProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            case 1281:
               if(schemeField.type == 12) {
                  struct.getDirectResults = new TSparkGetDirectResults();
                  struct.getDirectResults.read(iprot);
                  struct.setGetDirectResultsIsSet(true);
               } else {
                  ProtocolUtil.skip(iprot, schemeField.type);
               }
               break;
            // Unknown ids are skipped, so extra fields from the sender do not break reading.
            default:
               ProtocolUtil.skip(iprot, schemeField.type);
            }

            // Each field is closed before the next header is read, whether it was parsed or
            // skipped.
            iprot.readFieldEnd();
         }
      }

      public void write(TProtocol oprot, GetPrimaryKeysRequest struct) throws QueryException {
         // Validates before anything is emitted, so a missing session handle fails without writing
         // a partial struct.
         struct.validate();
         oprot.writeStructBegin(GetPrimaryKeysRequest.STRUCT_DESC);
         if(struct.sessionHandle != null) {
            oprot.writeFieldBegin(GetPrimaryKeysRequest.SESSION_HANDLE_FIELD_DESC);
            struct.sessionHandle.write(oprot);
            oprot.writeFieldEnd();
         }

         // For these fields the non-null test and the isSet test are the same check; unset
         // optional fields are left out of the stream entirely.
         if(struct.catalogName != null && struct.isSetCatalogName()) {
            oprot.writeFieldBegin(GetPrimaryKeysRequest.CATALOG_NAME_FIELD_DESC);
            oprot.writeString(struct.catalogName);
            oprot.writeFieldEnd();
         }

         if(struct.schemaName != null && struct.isSetSchemaName()) {
            oprot.writeFieldBegin(GetPrimaryKeysRequest.SCHEMA_NAME_FIELD_DESC);
            oprot.writeString(struct.schemaName);
            oprot.writeFieldEnd();
         }

         if(struct.tableName != null && struct.isSetTableName()) {
            oprot.writeFieldBegin(GetPrimaryKeysRequest.TABLE_NAME_FIELD_DESC);
            oprot.writeString(struct.tableName);
            oprot.writeFieldEnd();
         }

         if(struct.getDirectResults != null && struct.isSetGetDirectResults()) {
            oprot.writeFieldBegin(GetPrimaryKeysRequest.GET_DIRECT_RESULTS_FIELD_DESC);
            struct.getDirectResults.write(oprot);
            oprot.writeFieldEnd();
         }

         // The stop field is what lets the reader's loop end.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

      @Override
      public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
         this.write(oprot, (GetPrimaryKeysRequest)struct);
      }

      @Override
      public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
         this.read(iprot, (GetPrimaryKeysRequest)struct);
      }
   }

   static class GetPrimaryKeysRequestStandardSchemeFactory implements SchemeFactory {
      private GetPrimaryKeysRequestStandardSchemeFactory() {
      }

      public GetPrimaryKeysRequest.GetPrimaryKeysRequestStandardScheme getStandardScheme() {
         return new GetPrimaryKeysRequest.GetPrimaryKeysRequestStandardScheme();
      }

      @Override
      public Scheme getScheme() {
         return this.getStandardScheme();
      }
   }

   /**
    * Ties each field to its wire id and name. byName indexes the fields by name.
    */
   public static enum GetPrimaryKeysRequestField implements TFieldIdEnum {
      SESSION_HANDLE((short)1, "sessionHandle"),
      CATALOG_NAME((short)2, "catalogName"),
      SCHEMA_NAME((short)3, "schemaName"),
      TABLE_NAME((short)4, "tableName"),
      GET_DIRECT_RESULTS((short)1281, "getDirectResults");

      private static final Map<String, GetPrimaryKeysRequest.GetPrimaryKeysRequestField> byName;
      private final short thriftId;
      private final String fieldName;

      private GetPrimaryKeysRequestField(short thriftId, String fieldName) {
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
         byName = new HashMap<>();

         // Filled once, when the enum class initialises.
         for(GetPrimaryKeysRequest.GetPrimaryKeysRequestField field : EnumSet.allOf(GetPrimaryKeysRequest.GetPrimaryKeysRequestField.class)) {
            byName.put(field.getFieldName(), field);
         }

      }
   }
}

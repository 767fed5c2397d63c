/*
 * Thrift-style struct with two optional strings, a catalog name and a schema name; a field counts
 * as set exactly when it is non-null. read and write choose a scheme from the protocol. The
 * standard scheme writes tagged fields and skips unknown ones on read. The tuple scheme writes a
 * two-bit presence mask followed by the set strings. equals, hashCode and compareTypedTo all treat
 * "unset" as its own state, checked before any value. The static block builds and registers
 * metadata for both fields.
 */
package BellaNo;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Namespace implements ThriftStruct, Serializable, Cloneable, Comparable  {
  private static final TStruct STRUCT_DESC = new TStruct("TNamespace");
  /**
   * Type 11 is the Thrift string type. The short is the field id written on the wire and matched
   * in readFields.
   */
  private static final TField CATALOG_NAME_FIELD_DESC = new TField("catalogName", (byte) 11, (short) 1);
  private static final TField SCHEMA_NAME_FIELD_DESC = new TField("schemaName", (byte) 11, (short) 2);
  /**
   * Both factories are shared; getScheme picks one of them for each call.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new NamespaceStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new NamespaceTupleSchemeFactory();
  public String catalogName;
  public String schemaName;
  private static final NamespaceField[] ALL_FIELDS = {NamespaceField.CATALOG_NAME, NamespaceField.SCHEMA_NAME};
  /**
   * Built in the static block as an unmodifiable map that describes both fields as optional
   * strings.
   */
  public static final Map<NamespaceField, FieldMetaData> metaDataMap;

  public boolean isSetCatalogName() {
    return this.catalogName != null;
  }

  /**
   * Presence means the field is non-null, so false clears the value and true changes nothing. The
   * value must be assigned first, as both schemes do.
   */
  public void setCatalogNameIsSet(boolean value) {
    if (!value) {
      this.catalogName = null;
    }

  }

  public boolean isSetSchemaName() {
    return this.schemaName != null;
  }

  public void setSchemaNameIsSet(boolean value) {
    if (!value) {
      this.schemaName = null;
    }

  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    } else {
      return that instanceof Namespace ? this.deepEquals((Namespace)that) : false;
    }
  }

  public boolean deepEquals(Namespace that) {
    if (that == null) {
      return false;
    } else if (this == that) {
      return true;
    } else {
      boolean this_present_catalogName = this.isSetCatalogName();
      boolean that_present_catalogName = that.isSetCatalogName();
      // Two unset fields count as equal, and a set field never equals an unset one. Strings are
      // compared only when both sides are set.
      if (this_present_catalogName || that_present_catalogName) {
        if (!this_present_catalogName || !that_present_catalogName) {
          return false;
        }

        if (!this.catalogName.equals(that.catalogName)) {
          return false;
        }
      }

      boolean this_present_schemaName = this.isSetSchemaName();
      boolean that_present_schemaName = that.isSetSchemaName();
      if (this_present_schemaName || that_present_schemaName) {
        if (!this_present_schemaName || !that_present_schemaName) {
          return false;
        }

        if (!this.schemaName.equals(that.schemaName)) {
          return false;
        }
      }

      return true;
    }
  }

  @Override
  public int hashCode() {
    // Each field adds a presence marker (131071 if set, 524287 if not), then its string hash when
    // set, each step multiplied by 8191 with int overflow. With both fields unset: 1*8191+524287 =
    // 532478, then 532478*8191+524287 wraps to 67084289.
    int hash = 1;
    hash = hash * 8191 + (this.isSetCatalogName() ? 131071 : 524287);
    if (this.isSetCatalogName()) {
      hash = hash * 8191 + this.catalogName.hashCode();
    }

    hash = hash * 8191 + (this.isSetSchemaName() ? 131071 : 524287);
    if (this.isSetSchemaName()) {
      hash = hash * 8191 + this.schemaName.hashCode();
    }

    return hash;
  }

  public int compareTypedTo(Namespace other) {
    // Instances of different classes are ordered by class name before any field is examined.
    if (!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      // Boolean ordering puts an unset field before a set one. So a Namespace without a catalog
      // name sorts ahead of any that has one, whatever their schema names.
      lastComparison = Boolean.valueOf(this.isSetCatalogName()).compareTo(Boolean.valueOf(other.isSetCatalogName()));
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetCatalogName()) {
          // The schema name is consulted only when the catalog names tie.
          lastComparison = Comparators.compareStrings(this.catalogName, other.catalogName);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetSchemaName()).compareTo(Boolean.valueOf(other.isSetSchemaName()));
        if (lastComparison != 0) {
          return lastComparison;
        } else {
          if (this.isSetSchemaName()) {
            lastComparison = Comparators.compareStrings(this.schemaName, other.schemaName);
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
  public void read(TProtocol iprot) throws QueryException {
    getScheme(iprot).read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws QueryException {
    getScheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields are printed, so a struct with neither field prints as TNamespace().
    StringBuilder sb = new StringBuilder("TNamespace(");
    boolean first = true;
    if (this.isSetCatalogName()) {
      sb.append("catalogName:");
      if (this.catalogName == null) {
        sb.append("null");
      } else {
        sb.append(this.catalogName);
      }

      first = false;
    }

    if (this.isSetSchemaName()) {
      if (!first) {
        sb.append(", ");
      }

      sb.append("schemaName:");
      if (this.schemaName == null) {
        sb.append("null");
      } else {
        sb.append(this.schemaName);
      }

      first = false;
    }

    sb.append(")");
    return sb.toString();
  }

  public void validate() throws QueryException {
  }

  /**
   * Picks the standard scheme when the protocol reports StandardSchemeBase, and the tuple scheme
   * otherwise. Each call builds a new scheme object through the factory.
   */
  private static <S extends Scheme> S getScheme(TProtocol proto) {
    return (StandardSchemeBase.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }

  @Override
  public int compareTo(Object other) {
    // Casts without a check: a non-Namespace argument throws ClassCastException, and null throws
    // NullPointerException at other.getClass().
    return this.compareTypedTo((Namespace)other);
  }

  static {
    Map temp = new EnumMap<>(NamespaceField.class);
    temp.put(NamespaceField.CATALOG_NAME, new FieldMetaData("catalogName", (byte)2, new FieldValueMetaData((byte)11)));
    temp.put(NamespaceField.SCHEMA_NAME, new FieldMetaData("schemaName", (byte)2, new FieldValueMetaData((byte)11)));
    metaDataMap = Collections.unmodifiableMap(temp);
    // Registers the metadata under Namespace.class with FieldMetaData.
    FieldMetaData.addStructMetaDataMap(Namespace.class, metaDataMap);
  }

  public static enum NamespaceField implements TFieldIdEnum {
    CATALOG_NAME((short)1, "catalogName"),
    SCHEMA_NAME((short)2, "schemaName");

     /**
      * Filled in the static block from each constant's field name; for example, "schemaName" maps
      * to SCHEMA_NAME.
      */
     private static final Map<String, NamespaceField> BY_NAME = new HashMap<>();
     private final short thriftId;
     private final String fieldName;

     private NamespaceField(short thriftId, String fieldName) {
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
        for (NamespaceField field : EnumSet.allOf(NamespaceField.class)) {
           BY_NAME.put(field.getFieldName(), field);
        }

     }
  }

  /**
   * Compact encoding with no field ids or types. Both sides rely on the same field order, with bit
   * 0 for the catalog name and bit 1 for the schema name.
   */
  static class NamespaceTupleScheme extends TupleSchemeBase<Namespace> {
    private NamespaceTupleScheme() {
    }

    @Override
    public void write(TProtocol prot, Namespace struct) throws QueryException {
      BinaryProtocol oprot = (BinaryProtocol)prot;
      BitSet optionals = new BitSet();
      if (struct.isSetCatalogName()) {
        optionals.set(0);
      }

      if (struct.isSetSchemaName()) {
        optionals.set(1);
      }

      // The mask goes first so that read knows which strings follow. With only the schema set,
      // just bit 1 is on and a single string follows.
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetCatalogName()) {
        oprot.writeString(struct.catalogName);
      }

      if (struct.isSetSchemaName()) {
        oprot.writeString(struct.schemaName);
      }

    }

    @Override
    public void read(TProtocol prot, Namespace struct) throws QueryException {
      BinaryProtocol iprot = (BinaryProtocol)prot;
      // Reads in the order write produced. Fields missing from the mask keep whatever value the
      // struct already held.
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.catalogName = iprot.readString();
        struct.setCatalogNameIsSet(true);
      }

      if (incoming.get(1)) {
        struct.schemaName = iprot.readString();
        struct.setSchemaNameIsSet(true);
      }

    }
  }

  static class NamespaceTupleSchemeFactory implements SchemeFactory {
    private NamespaceTupleSchemeFactory() {
    }

    public Namespace.NamespaceTupleScheme newScheme() {
      return new Namespace.NamespaceTupleScheme();
    }

    @Override
    public Scheme getScheme() {
      return this.newScheme();
    }
  }

  static class NamespaceStandardScheme extends StandardSchemeBase {
    private NamespaceStandardScheme() {
    }

    public void readFields(TProtocol iprot, Namespace struct) throws QueryException {
      iprot.readStructBegin();

      while (true) {
        // Reads field headers until the stop type 0, then ends the struct and calls validate.
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == 0) {
          iprot.readStructEnd();
          struct.validate();
          return;
        }

        switch (schemeField.id) {
          case 1:
            // A known id with a non-string type is skipped rather than rejected, as is any unknown
            // id, so extra fields in the input are passed over.
            if (schemeField.type == 11) {
              struct.catalogName = iprot.readString();
              struct.setCatalogNameIsSet(true);
            } else {
              ProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2:
            if (schemeField.type == 11) {
              struct.schemaName = iprot.readString();
              struct.setSchemaNameIsSet(true);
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

    public void writeFields(TProtocol oprot, Namespace struct) throws QueryException {
      struct.validate();
      oprot.writeStructBegin(Namespace.STRUCT_DESC);
      // Unset fields are left out entirely. The field stop written below is what ends the
      // readFields loop.
      if (struct.catalogName != null && struct.isSetCatalogName()) {
        oprot.writeFieldBegin(Namespace.CATALOG_NAME_FIELD_DESC);
        oprot.writeString(struct.catalogName);
        oprot.writeFieldEnd();
      }

      if (struct.schemaName != null && struct.isSetSchemaName()) {
        oprot.writeFieldBegin(Namespace.SCHEMA_NAME_FIELD_DESC);
        oprot.writeString(struct.schemaName);
        oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    @Override
    public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
      this.writeFields(oprot, (Namespace)struct);
    }

    @Override
    public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
      this.readFields(iprot, (Namespace)struct);
    }
  }

  static class NamespaceStandardSchemeFactory implements SchemeFactory {
    private NamespaceStandardSchemeFactory() {
    }

    public Namespace.NamespaceStandardScheme newScheme() {
      return new Namespace.NamespaceStandardScheme();
    }

    @Override
    public Scheme getScheme() {
      return this.newScheme();
    }
  }
}

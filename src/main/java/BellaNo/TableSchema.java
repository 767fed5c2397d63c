/*
 * Holds a table schema as one required list of ColumnDef and serializes it with one of two
 * schemes. write and read call getScheme, which picks the field-tagged standard scheme when the
 * protocol reports StandardSchemeBase and the tuple scheme otherwise. The standard scheme
 * validates before writing and after reading and skips unknown fields; the tuple scheme writes
 * only a count and the elements and never validates. Equality, hashing and ordering all treat a
 * null list as unset.
 */
package BellaNo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attributes:
 * - columns
 */
@SuppressWarnings({"all"})
public class TableSchema implements ThriftStruct, Serializable, Cloneable, Comparable {
    // Struct name passed to writeStructBegin by the standard scheme.
    private static final TStruct STRUCT_DESC = new TStruct("TTableSchema");

    // Header for field id 1; its type byte 15 is the one read checks before reading a list.
    private static final TField COLUMNS_FIELD_DESC = new TField("columns", (byte) 15, (short) 1);


    // A null list means unset; there is no separate isset flag, so isSetColumns and setColumnsSet
    // both work off this reference.
    public List<ColumnDef> columns;// required

    /**
     * The set of fields this struct contains.
     */
    public enum TableSchemaField implements TFieldIdEnum {
        COLUMNS((short) 1, "columns");

        /**
         * Name-to-constant lookup, filled from every constant in the static block below.
         */
        private static final Map<String, TableSchemaField> byName = new HashMap<>();

        static {
            for (TableSchemaField field : EnumSet.allOf(TableSchemaField.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        private final short thriftId;
        private final String fieldName;

        TableSchemaField(short thriftId, String fieldName) {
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

    // Read-only field metadata, also registered with FieldMetaData under TableSchema.class when
    // the class loads; element byte 12 matches the element type both schemes put in TList.
    public static final Map<TableSchemaField, FieldMetaData> metaDataMap;

    static {
        Map<TableSchemaField, FieldMetaData> tmpMap = new EnumMap<>(TableSchemaField.class);
        // A requirement byte of 1 marks the field as required. It describes a list of ColumnDef
        // structs.
        tmpMap.put(TableSchemaField.COLUMNS, new FieldMetaData("columns", (byte) 1,
                new ListMetaData((byte) 15,
                        new StructMetaData((byte) 12, ColumnDef.class))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(TableSchema.class, metaDataMap);
    }

    public void clearColumns() {
        this.columns = null;
    }


    public int getColumnsSize() {
        return (this.columns == null) ? 0 : this.columns.size();
    }

    public List<ColumnDef> getColumns() {
        return this.columns;
    }

    public boolean isSetColumns() {
        return this.columns != null;
    }

    // Only false has an effect; true cannot mark the field set, since that depends on columns
    // being non-null.
    public void setColumnsSet(boolean value) {
        if (!value) {
            this.columns = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof TableSchema)
            return this.isEqualTo((TableSchema) that);
        return false;
    }

    // Two unset lists are equal, one set and one unset are not, and two set lists go to
    // List.equals, so order and element equality matter.
    public boolean isEqualTo(TableSchema that) {
        if (that == null)
            return false;
        if (this == that)
            return true;

        boolean this_present_columns = true && this.isSetColumns();
        boolean that_present_columns = true && that.isSetColumns();
        if (this_present_columns || that_present_columns) {
            if (!(this_present_columns && that_present_columns))
                return false;
            if (!this.columns.equals(that.columns))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = 1;

        // Unset gives 1 * 8191 + 524287 = 532478; set gives (8191 + 131071) * 8191 = 1140695042
        // plus the list hash, wrapping on int overflow. Equal structs hash equally because
        // List.hashCode follows List.equals.
        hashCode = hashCode * 8191 + ((isSetColumns()) ? 131071 : 524287);
        if (isSetColumns())
            hashCode = hashCode * 8191 + columns.hashCode();

        return hashCode;
    }

    // Different classes order by class name; then an unset list sorts before a set one, as false
    // is less than true; then set lists go to Comparators.compareLists. A null other throws from
    // getClass.
    public int compareToTable(TableSchema other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetColumns()).compareTo(other.isSetColumns());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetColumns()) {
            lastComparison = Comparators.compareLists(this.columns, other.columns);
            if (lastComparison != 0) {
                return lastComparison;
            }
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TTableSchema(");
        boolean first = true;
        sb.append("columns:");
        if (this.columns == null) {
            sb.append("null");
        } else {
            sb.append(this.columns);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    // Only null fails; an empty list passes.
    public void validate() throws QueryException {
        if (columns == null) {
            throw new RequiredFieldException("Required field 'columns' was not present! Struct: " + toString());
        }
    }

    // The scheme is chosen per call, and each call builds a new scheme object through its factory.
    private static <S extends Scheme> S getScheme(TProtocol protocol) {
        return (StandardSchemeBase.class.equals(protocol.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
    }

    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new TableSchemaStandardSchemeFactory();

    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new TableSchemaTupleSchemeFactory();

    // Casts, so comparing with anything but a TableSchema throws ClassCastException.
    @Override
    public int compareTo(Object other) {
        return compareToTable((TableSchema) other);
    }

    static class TableSchemaStandardSchemeFactory implements SchemeFactory {
        private TableSchemaStandardSchemeFactory() {
        }

        public TableSchemaStandardScheme createScheme() {
            return new TableSchemaStandardScheme();
        }

        @Override
        public Scheme getScheme() {
            return createScheme();
        }
    }

    static class TableSchemaTupleScheme extends TupleSchemeBase<TableSchema> {
        private TableSchemaTupleScheme() {
        }

        @Override
        public void read(TProtocol iprot, TableSchema struct) throws QueryException {
            // Needs a BinaryProtocol, else the cast throws; reads an i32 count and then that many
            // ColumnDef structs, with TList only carrying the count.
            BinaryProtocol tupleProtocol = (BinaryProtocol) iprot;
            TList list = new TList((byte) 12, tupleProtocol.readI32());
            struct.columns = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++) {
                ColumnDef column = new ColumnDef();
                column.read(tupleProtocol);
                struct.columns.add(column);
            }
            // No effect for true; columns is already non-null here, so a count of 0 still yields a
            // set, empty list.
            struct.setColumnsSet(true);
        }

        @Override
        public void write(TProtocol oprot, TableSchema struct) throws QueryException {
            BinaryProtocol tupleProtocol = (BinaryProtocol) oprot;

            // Writes no field header or stop, so the reader must know the layout; columns must be
            // non-null, since no validate call guards this size read.
            tupleProtocol.writeI32(struct.columns.size());
            for (ColumnDef column : struct.columns) {
                column.write(tupleProtocol);
            }
        }

    }

    static class TableSchemaTupleSchemeFactory implements SchemeFactory {
        private TableSchemaTupleSchemeFactory() {
        }

        public TableSchemaTupleScheme createScheme() {
            return new TableSchemaTupleScheme();
        }

        @Override
        public Scheme getScheme() {
            return createScheme();
        }
    }

    static class TableSchemaStandardScheme extends StandardSchemeBase {
        private TableSchemaStandardScheme() {
        }

        public void read(TProtocol iprot, TableSchema struct) throws QueryException {
            // Reads field headers until the stop field; the struct is complete only once validate
            // succeeds.
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // a field of type 0 marks the end of the struct
                if (field.type == 0) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }
                // Field 1 is read only when its type is 15; a wrong type or unknown id is skipped,
                // so extra fields do not stop the read.
                switch (field.id) {
                    case 1:
                        if (field.type == 15) {
                            TList list = iprot.readListBegin();
                            // A repeated field 1 replaces any list read earlier.
                            struct.columns = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                ColumnDef column = new ColumnDef();
                                column.read(iprot);
                                struct.columns.add(column);
                            }
                            iprot.readListEnd();
                            struct.setColumnsSet(true);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, TableSchema struct) throws QueryException {
            // Validation runs before any bytes are written, so a null list throws without partial
            // output.
            struct.validate();
            oprot.writeStructBegin(TableSchema.STRUCT_DESC);
            if (struct.columns != null) {
                oprot.writeFieldBegin(TableSchema.COLUMNS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, struct.columns.size()));
                for (ColumnDef column : struct.columns) {
                    column.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // The stop field ends the struct; read loops until it meets it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Untyped overloads cast and delegate to the typed read and write.
         */
        @Override
        public void write(TProtocol oprot, ThriftStruct struct) throws QueryException {
            write(oprot, (TableSchema) struct);
        }

        @Override
        public void read(TProtocol iprot, ThriftStruct struct) throws QueryException {
            read(iprot, (TableSchema) struct);
        }
    }

}

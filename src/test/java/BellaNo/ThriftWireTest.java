/*
 * Round-trips every message of the wire layer through an in-memory stream in both the tagged
 * binary encoding and the tuple encoding. It checks that the decoded copy equals the original and
 * that decoding consumed exactly the bytes written. MemoryStream is the shared buffer: one
 * protocol writes into it, then a second protocol over the same stream reads from its cursor.
 * Further tests hand-write raw fields to check that missing required fields fail on write and on
 * read, that unknown or mistyped fields are skipped, and that strict message headers have a fixed
 * byte layout.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ThriftWireTest {
    /** Reads back what was written to it. */
    static final class MemoryStream extends AbstractStream {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Read cursor into the written bytes. Reads advance it and writes never move it, so a
         * stream can be filled completely before it is read back.
         */
        int pos;

        @Override public boolean isConnected() { return true; }
        @Override public void connect() { }
        @Override public void close() { }

        @Override
        public int read(byte[] b, int off, int len) {
            // Each read snapshots the whole buffer and copies from pos. Once pos reaches the end,
            // n is 0, so nothing is copied and 0 is returned.
            byte[] all = out.toByteArray();
            int n = Math.min(len, all.length - pos);
            System.arraycopy(all, pos, b, off, Math.max(n, 0));
            pos += Math.max(n, 0);
            return n;
        }

        @Override
        public void write(byte[] b, int off, int len) {
            out.write(b, off, len);
        }
    }

    /**
     * Every test passes the same flag when writing a stream and when reading it back.
     */
    static TProtocol protocol(MemoryStream s, boolean tuple) {
        return tuple ? new TTupleProtocol(s) : new BinaryProtocol(s);
    }

    static StatusStruct status() {
        // A status with fields 0, 1 and 4 set through the generic setter, used inside each
        // response below.
        return (StatusStruct) new StatusStruct().set(0, 0).set(1, List.of("note")).set(4, "fine");
    }

    static HandleIdentifier handleId(int b) {
        // The first id byte is b, so handles built with different arguments differ; opHandle uses
        // 1 and the primary-key request uses 3.
        return (HandleIdentifier) new HandleIdentifier().set(0, ByteBuffer.wrap(new byte[] {(byte) b, 1})).set(1, ByteBuffer.wrap(new byte[] {2}));
    }

    static TOperationHandle opHandle() {
        return (TOperationHandle) new TOperationHandle().set(0, handleId(1)).set(1, 0).set(2, true);
    }

    static TDirectResults direct() {
        // Direct results wrap a close response with its own status, so the round trip also covers
        // a struct nested two levels down.
        CloseOperationResponse close = new CloseOperationResponse();
        close.status = status();
        return (TDirectResults) new TDirectResults().set(0, close);
    }

    static ColumnDef column(String name, int typeId, Map<String, TypeValue> qualifiers) {
        // With null qualifiers the detail gets no params field. The id column below takes that
        // path; the price column carries precision 10 and scale 2.
        TypeDetail detail = (TypeDetail) new TypeDetail().set(0, typeId);
        if (qualifiers != null) {
            detail.set(1, new TypeParams().set(0, qualifiers));
        }
        TypeDesc type = (TypeDesc) new TypeDesc().set(0, List.of(new TypeEntry().set(0, detail)));
        return (ColumnDef) new ColumnDef().set(0, name).set(1, type).set(2, 1);
    }

    /** One populated instance of every message of the layer. */
    static List<ThriftStruct> messages() {
        // Builds fresh instances on every call, so each caller gets its own objects.
        ArrowResultLink link = new ArrowResultLink();
        link.fileLink = "http://127.0.0.1/part0";
        link.expiryTime = 1700000000000L;
        link.startRowOffset = 10;
        link.rowCount = 20;
        link.bytesNum = 300;
        // Primitive fields have a separate is-set flag, set here next to each value.
        link.setExpiryTimeIsSet(true);
        link.setStartRowOffsetIsSet(true);
        link.setRowCountIsSet(true);
        link.setBytesNumIsSet(true);
        ByteValue byteValue = new ByteValue();
        byteValue.value = -7;
        byteValue.setValueIsSet(true);
        Int32Value intValue = new Int32Value();
        intValue.value = -70000;
        intValue.setValueIsSet(true);
        StringValue stringValue = new StringValue();
        stringValue.value = "v\u00e4";
        stringValue.setValueIsSet(true);
        CloseOperationResponse close = new CloseOperationResponse();
        close.status = status();
        ExecuteStatementResponse exec = new ExecuteStatementResponse();
        exec.status = status();
        exec.operationHandle = opHandle();
        exec.directResults = direct();
        GetCrossReferenceResp cross = new GetCrossReferenceResp();
        cross.status = status();
        cross.operationHandle = opHandle();
        TSparkGetDirectResults getDirect = new TSparkGetDirectResults(1000);
        getDirect.maxBytes = 1 << 20;
        getDirect.setMaxBytesIsSet(true);
        GetPrimaryKeysRequest pkRequest = new GetPrimaryKeysRequest((ConnectionCursor) new ConnectionCursor().set(0, handleId(3)));
        pkRequest.catalogName = "main";
        pkRequest.tableName = "t1";
        pkRequest.setDirectResults(getDirect);
        GetPrimaryKeysResp pkResp = new GetPrimaryKeysResp();
        pkResp.status = status();
        pkResp.directResults = direct();
        Namespace namespace = new Namespace();
        namespace.catalogName = "main";
        namespace.schemaName = "default";
        SparkArrowBatch batch = new SparkArrowBatch().setBatch(ByteBuffer.wrap(new byte[] {1, 2, 3}));
        batch.rowCount = 3;
        batch.setRowCountIsSet(true);
        TGetFunctionsResp functions = new TGetFunctionsResp();
        functions.status = status();
        functions.operationHandle = opHandle();
        functions.directResults = direct();
        TableSchema schema = new TableSchema();
        schema.columns = List.of(column("id", 3, null),
                column("price", 15, Map.of("precision", (TypeValue) new TypeValue().set(0, 10), "scale", (TypeValue) new TypeValue().set(0, 2))));
        TableTypesResponse tableTypes = new TableTypesResponse();
        tableTypes.status = status();
        tableTypes.operationHandle = opHandle();
        // List order fixes the indexes: the TableSchema sits at index 13, which the schema check
        // below relies on.
        return List.of(link, byteValue, intValue, stringValue, close, exec, cross, getDirect, pkRequest, pkResp,
                namespace, batch, functions, schema, tableTypes);
    }

    @Test
    void everyMessageRoundTripsInBothEncodings() throws Exception {
        // Each message is encoded and decoded once per encoding, each time with a new stream, so
        // no bytes carry over.
        for (ThriftStruct in : messages()) {
            for (boolean tuple : new boolean[] {false, true}) {
                MemoryStream stream = new MemoryStream();
                in.write(protocol(stream, tuple));
                // The decoded copy comes from the no-argument constructor, so every class in the
                // list needs one, including those built above with arguments.
                ThriftStruct out = in.getClass().getDeclaredConstructor().newInstance();
                out.read(protocol(stream, tuple));
                String what = in.getClass().getSimpleName() + (tuple ? " tuple" : " tagged");
                assertEquals(in, out, what);
                // pos equal to the buffer size shows the reader consumed all of the written bytes
                // and no more.
                assertEquals(stream.out.size(), stream.pos, what + " left bytes unread");
            }
        }
        // The decoded schema keeps the column type and its qualifiers.
        MemoryStream stream = new MemoryStream();
        // The schema is encoded alone so nested values can be checked directly: the second
        // column's first type entry must keep kind 15 and qualifier precision 10.
        messages().get(13).write(protocol(stream, false));
        TableSchema schema = new TableSchema();
        schema.read(protocol(stream, false));
        TypeDetail price = ((TypeEntry) schema.getColumns().get(1).getType().getEntries().get(0)).getDetail();
        assertEquals(15, price.getKind());
        assertEquals(10, price.getParams().getValues().get("precision").getValue());
    }

    @Test
    void validateRefusesMissingRequiredFields() throws Exception {
        // A request made without its cursor is refused on write, and so is a response whose status
        // is a bare StatusStruct.
        assertThrows(RequiredFieldException.class, () -> new GetPrimaryKeysRequest().write(protocol(new MemoryStream(), false)));
        ExecuteStatementResponse exec = new ExecuteStatementResponse();
        exec.status = new StatusStruct();
        assertThrows(RequiredFieldException.class, () -> exec.write(protocol(new MemoryStream(), false)));

        // Read side: a link without its required longs, a batch without its row count.
        MemoryStream linkStream = new MemoryStream();
        // Hand-written tagged bytes: only field 1, the string link, then the stop marker, so the
        // required long fields never appear.
        TProtocol out = protocol(linkStream, false);
        out.writeFieldBegin(new TField("fileLink", (byte) 11, (short) 1));
        out.writeString("http://127.0.0.1/x");
        out.writeFieldStop();
        RequiredFieldException e = assertThrows(RequiredFieldException.class,
                () -> new ArrowResultLink().read(protocol(linkStream, false)));
        // The message must name the missing field and include the struct's printed form with the
        // field that was read.
        assertTrue(e.getMessage().contains("expiryTime") && e.getMessage().contains("TSparkArrowResultLink(fileLink:http://127.0.0.1/x"), e.getMessage());

        MemoryStream batchStream = new MemoryStream();
        out = protocol(batchStream, false);
        out.writeFieldBegin(new TField("batch", (byte) 11, (short) 1));
        out.writeBinary(ByteBuffer.wrap(new byte[] {9}));
        out.writeFieldStop();
        // The same check for a batch that holds only its binary field.
        e = assertThrows(RequiredFieldException.class, () -> new SparkArrowBatch().read(protocol(batchStream, false)));
        assertTrue(e.getMessage().contains("rowCount") && e.getMessage().contains("TSparkArrowBatch("), e.getMessage());
    }

    @Test
    void unknownFieldsAreSkipped() throws Exception {
        MemoryStream stream = new MemoryStream();
        TProtocol out = protocol(stream, false);
        // Three fields Namespace does not keep come first: id 99 holding a list of one status
        // struct, id 98 holding a one-entry map, and id 2 carrying an i32 where a string is
        // stored. The reader must skip each one whole, nested struct and map entry included, to
        // reach field 1.
        out.writeFieldBegin(new TField("list", (byte) 15, (short) 99));
        out.writeListBegin(new TList((byte) 12, 1));
        status().write(out);
        out.writeFieldBegin(new TField("map", (byte) 13, (short) 98));
        out.writeMapBegin(new TMap((byte) 11, (byte) 10, 1));
        out.writeString("k");
        out.writeI64(5);
        out.writeFieldBegin(new TField("schemaName", (byte) 8, (short) 2));   // known id, wrong type
        out.writeI32(4);
        out.writeFieldBegin(new TField("catalogName", (byte) 11, (short) 1));
        out.writeString("main");
        out.writeFieldStop();
        Namespace namespace = new Namespace();
        namespace.read(protocol(stream, false));
        assertEquals("main", namespace.catalogName);
        // The mistyped id 2 is dropped instead of assigned, so schemaName stays unset.
        assertFalse(namespace.isSetSchemaName());
        assertEquals(stream.out.size(), stream.pos);

        // A type entry that is not primitive (an array entry, id 2) is skipped and carries no detail.
        stream = new MemoryStream();
        out = protocol(stream, false);
        // Field 2 holds a nested struct with one i32 field. The first stop closes that nested
        // struct and the second closes the entry.
        out.writeFieldBegin(new TField("arrayEntry", (byte) 12, (short) 2));
        out.writeFieldBegin(new TField("objectTypePtr", (byte) 8, (short) 1));
        out.writeI32(0);
        out.writeFieldStop();
        out.writeFieldStop();
        TypeEntry entry = new TypeEntry();
        entry.read(protocol(stream, false));
        // Reading skips the nested struct, leaves no detail and still consumes every byte.
        assertFalse(entry.hasDetail());
        assertEquals(stream.out.size(), stream.pos);
    }

    @Test
    void strictMessageHeadersRoundTripAndOldHeadersAreRefused() throws Exception {
        MemoryStream stream = new MemoryStream();
        // With both flags true, the header is a four-byte version word whose last byte is message
        // type 1, then the name length 7 as four bytes, the seven name bytes, and sequence id 7 as
        // four bytes.
        new BinaryProtocol(stream, true, true).writeMessageBegin(new MessageIdentifier("GetInfo", (byte) 1, 7));
        assertEquals(Arrays.toString(new byte[] {-128, 1, 0, 1, 0, 0, 0, 7, 'G', 'e', 't', 'I', 'n', 'f', 'o', 0, 0, 0, 7}),
                Arrays.toString(stream.out.toByteArray()));
        assertEquals(new MessageIdentifier("GetInfo", (byte) 1, 7), new BinaryProtocol(stream, true, true).readMessageBegin());

        MemoryStream old = new MemoryStream();
        new BinaryProtocol(old, false, false).writeMessageBegin(new MessageIdentifier("GetInfo", (byte) 1, 7));
        // A header written with both flags false is refused by a reader with both flags true.
        assertThrows(RequiredFieldException.class, () -> new BinaryProtocol(old, true, true).readMessageBegin());
    }
}

/*
 * The catalog, schema and name-pattern values live in public fields, apart from the NestedStruct
 * value slots. write copies them into slots 1 to 3 just before encoding, and read copies them back
 * out just after decoding. Both directions reach the name pattern only through objectName. The
 * session goes into slot 0 through session().
 */
package BellaNo;

/**
 * A metadata listing call (GetTables, GetColumns, GetFunctions): session, catalog, schema and
 * object name patterns, and optionally direct results.
 */
public class MetadataRequest extends NestedStruct {
    public String catalogName;
    public String schemaName;
    public String tableName;

    MetadataRequest(String name) {
        super(name,
                new Field(1, "sessionHandle", Kind.struct(ConnectionCursor::new), true),
                new Field(2, "catalogName", Kind.STRING, false),
                new Field(3, "schemaName", Kind.STRING, false),
                new Field(4, "name", Kind.STRING, false),
                new Field(1281, "getDirectResults", Kind.struct(TSparkGetDirectResults::new), false));
    }

    /**
     * Slot 4 is the field declared with id 1281; slot indexes count declared positions, not field
     * ids.
     */
    public void setDirectResults(TSparkGetDirectResults directResults) {
        set(4, directResults);
    }

    public boolean hasDirectResults() {
        return get(4) != null;
    }

    /** The object name pattern: table, column's table or function. */
    String objectName() {
        return tableName;
    }

    void objectName(String name) {
        tableName = name;
    }

    @Override
    public void write(TProtocol prot) throws QueryException {
        set(1, catalogName);
        set(2, schemaName);
        set(3, objectName());
        // The slots are filled before super.write, whose validate call requires that slot 0, the
        // session, was set through session().
        super.write(prot);
    }

    @Override
    public void read(TProtocol prot) throws QueryException {
        // super.read clears and refills every slot first, so the public fields are refreshed only
        // after it returns. A name that was absent from the input comes back as null.
        super.read(prot);
        catalogName = (String) get(1);
        schemaName = (String) get(2);
        objectName((String) get(3));
    }

    NestedStruct session(ConnectionCursor session) {
        return set(0, session);
    }
}

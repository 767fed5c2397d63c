/*
 * Carries the OpenSession request; its seven fields are reached by position (0 protocol to 6
 * multiple catalogs), not by wire id. The public serverInfoKeys and initialNamespace are copied
 * into slots 3 and 5 just before each write and back out after each read, so they can be changed
 * freely in between.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenSession call: requested protocol, the server facts wanted (serverInfoKeys, ServerInfoKey
 * values), the initial catalog and schema, and whether several catalogs may be used.
 */
public class OpenSessionRequest extends NestedStruct {
    public List serverInfoKeys;
    public Namespace initialNamespace;

    public OpenSessionRequest() {
        super("TOpenSessionReq",
                new Field(1, "client_protocol", Kind.I32, true),
                new Field(2, "username", Kind.STRING, false),
                new Field(3, "password", Kind.STRING, false),
                new Field(1281, "getInfos", Kind.list(Kind.I32), false),
                new Field(1282, "client_protocol_i64", Kind.I64, false),
                new Field(1284, "initialNamespace", Kind.struct(Namespace::new), false),
                new Field(1285, "canUseMultipleCatalogs", Kind.BOOL, false));
    }

    public OpenSessionRequest(ProtocolVersion protocol) {
        this();
        set(0, protocol.getValue());
    }

    public int getClientProtocol() {
        return (Integer) get(0);
    }

    /**
     * Stores into slot 4, the 64-bit client_protocol_i64, and leaves the 32-bit client_protocol in
     * slot 0 as it was.
     */
    public void setClientProtocolValue(int value) {
        set(4, (long) value);
    }

    public void setCanUseMultipleCatalogs(boolean value) {
        set(6, value);
    }

    @Override
    public void write(TProtocol prot) throws QueryException {
        List<Integer> keys = null;
        if (serverInfoKeys != null) {
            keys = new ArrayList<>();
            for (Object k : serverInfoKeys) {
                // Entries may be ServerInfoKey or Integer; a ServerInfoKey is sent as its value,
                // and anything else fails the cast.
                keys.add(k instanceof ServerInfoKey ? ((ServerInfoKey) k).getValue() : (Integer) k);
            }
        }
        set(3, keys);
        set(5, initialNamespace);
        super.write(prot);
    }

    @Override
    public void read(TProtocol prot) throws QueryException {
        super.read(prot);
        serverInfoKeys = (List) get(3);
        initialNamespace = (Namespace) get(5);
    }
}

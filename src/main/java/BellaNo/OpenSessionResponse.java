/*
 * Carries the OpenSession reply; fields are reached by position, from 0 status to 5
 * canUseMultipleCatalogs. The public serverInfo, initialNamespace and canUseMultipleCatalogs
 * mirror slots 3 to 5: write copies them in before encoding and read copies them out after
 * decoding, while status, protocol and session handle live only in slots 0 to 2.
 */
package BellaNo;

import java.util.List;

/**
 * Reply of OpenSession: status, the protocol the server speaks, the session handle, the server
 * facts asked for (serverInfo, ServerInfoValue items in request order), the initial namespace and
 * whether several catalogs may be used.
 */
public class OpenSessionResponse extends NestedStruct {
    public List<ServerInfoValue> serverInfo;
    /**
     * False when the reply leaves the field out, since read treats anything but Boolean.TRUE as
     * false.
     */
    public boolean canUseMultipleCatalogs;
    public Namespace initialNamespace;

    public OpenSessionResponse() {
        super("TOpenSessionResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true),
                new Field(2, "serverProtocolVersion", Kind.I32, true),
                new Field(3, "sessionHandle", Kind.struct(ConnectionCursor::new), false),
                new Field(1281, "getInfos", Kind.list(Kind.struct(ServerInfoValue::new)), false),
                new Field(1284, "initialNamespace", Kind.struct(Namespace::new), false),
                new Field(1285, "canUseMultipleCatalogs", Kind.BOOL, false));
    }

    public OpenSessionResponse(StatusStruct status, int protocol, ConnectionCursor session) {
        this();
        set(0, status);
        set(1, protocol);
        set(2, session);
    }

    public StatusStruct getStatus() {
        return (StatusStruct) get(0);
    }

    public ProtocolVersion getServerProtocolVersion() {
        return ProtocolVersion.findByValue((Integer) get(1));
    }

    public ConnectionCursor getSessionHandle() {
        return (ConnectionCursor) get(2);
    }

    @Override
    public void write(TProtocol prot) throws QueryException {
        set(3, serverInfo);
        set(4, initialNamespace);
        set(5, canUseMultipleCatalogs);
        // Slot 5 always receives a Boolean, never null, because the field is a primitive.
        super.write(prot);
    }

    @Override
    public void read(TProtocol prot) throws QueryException {
        super.read(prot);
        serverInfo = (List<ServerInfoValue>) get(3);
        initialNamespace = (Namespace) get(4);
        canUseMultipleCatalogs = Boolean.TRUE.equals(get(5));
    }
}

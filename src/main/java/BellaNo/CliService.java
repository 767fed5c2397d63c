/*
 * Runs a Thrift request-reply exchange over one BinaryProtocol. Each Client method goes through
 * call, which writes a CALL message with a fresh sequence id and the request wrapped by writeArgs,
 * flushes the stream, then reads the reply and unwraps field 0 with readField into a new response
 * object. Calls on one Client share the protocol, stream and sequence counter, so each reply has
 * to be read before the next request is sent.
 */
package BellaNo;

/**
 * The CLI service: each call is one Thrift message, "name" CALL with the request as field 1 of
 * its arguments, answered by a REPLY whose field 0 holds the response (or an EXCEPTION message).
 */
public final class CliService {
    private CliService() {
    }

    /** Writes a call's arguments: the request as field 1. */
    public static void writeArgs(TProtocol prot, String name, ThriftStruct request) throws QueryException {
        prot.writeStructBegin(new TStruct(name + "_args"));
        // Type 12 is Thrift's struct type, so field 1, named req, carries the request struct.
        prot.writeFieldBegin(new TField("req", (byte) 12, (short) 1));
        request.write(prot);
        prot.writeFieldEnd();
        // The stop field ends the argument struct; without it the reader would keep looking for
        // fields.
        prot.writeFieldStop();
        prot.writeStructEnd();
    }

    /** Reads a struct's field with the given id into target; other fields are skipped. */
    public static void readField(TProtocol prot, short id, ThriftStruct target) throws QueryException {
        prot.readStructBegin();
        boolean found = false;
        // A field type of 0 is the stop marker ending the struct.
        for (TField f = prot.readFieldBegin(); f.type != 0; f = prot.readFieldBegin()) {
            // Only a struct-typed field with the wanted id is read; a field with that id but
            // another type is skipped like any other.
            if (f.id == id && f.type == 12) {
                target.read(prot);
                found = true;
            } else {
                ProtocolUtil.skip(prot, f.type);
            }
            prot.readFieldEnd();
        }
        prot.readStructEnd();
        // A reply holding only other fields gives application error code 5.
        if (!found) {
            throw new RemoteApplicationException(5, "The reply carries no result");
        }
    }

    public static class Client {
        private final BinaryProtocol prot;
        private final AbstractStream stream;
        private int seqId;

        /** info names the connection the calls belong to. */
        public Client(BinaryProtocol prot, ConnectionInfo info) {
            this.prot = prot;
            this.stream = prot.getStream();
        }

        /**
         * Sends one request and blocks for its reply; seqId is incremented before sending, so ids
         * run 1, 2, 3 and so on for this Client.
         */
        private <T extends ThriftStruct> T call(String name, ThriftStruct request, T response) throws QueryException {
            prot.writeMessageBegin(new MessageIdentifier(name, (byte) 1, ++seqId));
            writeArgs(prot, name, request);
            prot.writeMessageEnd();
            stream.flush();
            MessageIdentifier msg = prot.readMessageBegin();
            // Message type 3 is an EXCEPTION: the remote error is read and the message finished
            // before the error is thrown.
            if (msg.type == 3) {
                RemoteApplicationException ex = new RemoteApplicationException();
                ex.read(prot);
                prot.readMessageEnd();
                throw ex;
            }
            // A reply carrying another sequence id is rejected with error code 4 before its body
            // is read.
            if (msg.seqId != seqId) {
                throw new RemoteApplicationException(4, name + " failed: out of sequence response");
            }
            readField(prot, (short) 0, response);
            prot.readMessageEnd();
            return response;
        }

        /**
         * Each remote method pairs its Thrift name with a new, empty response that call fills from
         * field 0.
         */
        public OpenSessionResponse openSession(OpenSessionRequest req) throws QueryException {
            return call("OpenSession", req, new OpenSessionResponse());
        }

        public StatusResponse closeSession(CloseSessionRequest req) throws QueryException {
            return call("CloseSession", req, new StatusResponse());
        }

        public ExecuteStatementResponse executeStatement(ExecuteRequest req) throws QueryException {
            return call("ExecuteStatement", req, new ExecuteStatementResponse());
        }

        public OperationStatus getOperationStatus(GetOperationStatusRequest req) throws QueryException {
            return call("GetOperationStatus", req, new OperationStatus());
        }

        public StatusResponse closeOperation(CloseOperationRequest req) throws QueryException {
            return call("CloseOperation", req, new StatusResponse());
        }

        public StatusResponse cancelOperation(CancelOperationRequest req) throws QueryException {
            return call("CancelOperation", req, new StatusResponse());
        }

        public ResultMetadata getResultSetMetadata(ResultMetadataRequest req) throws QueryException {
            return call("GetResultSetMetadata", req, new ResultMetadata());
        }

        public FetchResults fetchResults(FetchResultsRequest req) throws QueryException {
            return call("FetchResults", req, new FetchResults());
        }

        public GetTablesResponse getTables(GetTablesRequest req) throws QueryException {
            return call("GetTables", req, new GetTablesResponse());
        }

        public GetColumnsResponse getColumns(GetColumnsRequest req) throws QueryException {
            return call("GetColumns", req, new GetColumnsResponse());
        }

        public GetPrimaryKeysResp getPrimaryKeys(GetPrimaryKeysRequest req) throws QueryException {
            return call("GetPrimaryKeys", req, new GetPrimaryKeysResp());
        }

        public TGetFunctionsResp getFunctions(GetFunctionsRequest req) throws QueryException {
            return call("GetFunctions", req, new TGetFunctionsResp());
        }
    }
}

package BellaNo;

import java.nio.charset.Charset;

final class PreparedExecuteOperation extends AbstractDatabaseResolver {
    private final StatementCache statementCache;

    public PreparedExecuteOperation(Session session, ServerSession settings, StatementCache statementCache) {
        super(session, settings);
        this.statementCache = statementCache;
    }


    @Override
    public CommandResponse execute(CommandPacket commandPacket) throws Exception {
        session.log(2, context.getConnectionId(),
                CommandPacket.nameOf(commandPacket.getCommand()) + " " + commandPacket.getLongArg());

        long statementId = commandPacket.getLongArg();
        byte[] payload = commandPacket.getPayload();

        CachedStatement stmt = statementCache.get(statementId);
        // An unknown statement id fails before any of the payload is read.
        if (stmt == null) {
            throw new ColumnException("Connection", Messages.get("No prepared SQL statement."));
        }

        TokenReader reader = new TokenReader(payload);

        int paramsCount = stmt.paramTypes.length;
        Charset charset = context.getCharset();
        int charsetId = context.getCharsetId();
        int[] paramTypes = stmt.paramTypes;
        Object[] paramValues = new Object[paramsCount];

        // Both fields are ignored but must still be consumed so the reader lines up with the null
        // bitmap.
        reader.readByte(); // read flags, unused
        reader.skip(); // iteration count, unused

        if (paramsCount > 0) {
            // One bit per parameter, rounded up to whole bytes: 9 parameters need (9 + 7) / 8 = 2
            // bytes.
            final int nullBitmapSize = (paramsCount + 7) / 8;
            byte[] nullBitmap = reader.readBytes(nullBitmapSize);

            byte parameterBound = reader.readByte();
            // Types are read only when this flag is 1; otherwise the statement's previous types stay.
            if (parameterBound == 1) {
                // Each type is a short; its top bit (0x8000) marks an unsigned integer.
                for (int i = 0; i < paramsCount; i++)
                    paramTypes[i] = reader.readShort();
            }

            for (int i = 0; i < paramsCount; i++) {
                int nullByteIndex = i / 8;
                int nullBitIndex = i % 8;

                // Parameter i is bit i % 8 of byte i / 8, so parameter 10 is bit 2 of byte 1.
                boolean paramNull = (nullBitmap[nullByteIndex] & (1 << nullBitIndex)) > 0;

                // Parameters that already have separately bound bytes are not read from the
                // payload.
                if (stmt.boundValues[i] == null) {
                    paramValues[i] = paramNull ? null : ValueReader.readValue(paramTypes[i], reader, charset);
                }
            }
        }

        // append separately bound byte values to string parameters
        for (int i = 0; i < paramsCount; i++) {
            byte[] boundParamValueBytes = (byte[]) stmt.boundValues[i];
            if (boundParamValueBytes != null) {
                // patching non-null values only
                switch (paramTypes[i]) {
                    // string column types
                    case 15:
                    // For the string types, the bound bytes, read as text in the connection's
                    // charset, are appended after any payload value; a null payload value yields
                    // just that text. Other types keep their value.
                    case 253:
                    case 254: {
                        String paramValue = (String) paramValues[i];
                        StringBuilder newParamValue = new StringBuilder();

                        if (paramValue != null) {
                            newParamValue.append(paramValue);
                        }

                        String boundParamValue = new String(boundParamValueBytes, charset);
                        newParamValue.append(boundParamValue);

                        paramValues[i] = newParamValue.toString();
                        break;
                    }
                    // BLOB and TEXT types (what clients send streams as) take the bytes as they are.
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                        paramValues[i] = boundParamValueBytes;
                        break;
                }
            }
        }

        // Long data serves one execute only.
        java.util.Arrays.fill(stmt.boundValues, null);

        ExecuteOptions params = new ExecuteOptions();
        for (int i = 0; i < paramsCount; i++) {
            // Parameters are named by 1-based position: "1", "2", and so on.
            NamedValue param = new NamedValue((i + 1) + "", paramValues[i]);
            params.add(param);
        }


        Database target = resolveQueryDatabase(stmt.databases);
        if (!(target instanceof SystemDatabase))
            applyDatabaseFilter(stmt.descriptor.getStatement(), stmt.databases);
        DbResultSet dbResultSet = target.execute(stmt.descriptor, params);

        // Non-queries get an OK packet carrying the update count and no row set.
        if (!stmt.descriptor.isQuery()) {
            OkPacket okPacket = new OkPacket(dbResultSet.getUpdateCount(), 0, 0, "");
            dbResultSet.close();
            return new OkResponse(context, okPacket, false);
        }
        try {
            ColumnInfo[] columns = ResultSetBuilder.build(dbResultSet, context.getSettings());

            RowSetResponse rowSet = new RowSetResponse(stmt.query, columns, dbResultSet);
            rowSet.setStreaming(true);

            return new ResultResponse(session, context, rowSet, false);
        } catch (Exception ex) {
            // If building the response fails, the result set is closed, any close error is
            // dropped, and the original exception is rethrown.
            if (dbResultSet != null) {
                try {
                    dbResultSet.close();
                } catch (Exception ignore) {
                }
            }

            throw ex;
        }
    }
}

/*
 * Statement parsed from the keyword 'NativeExecute' followed by exactly one token, whose text is
 * kept as the native query. Parsing fails if no token follows, or if a token other than END
 * remains after it. Executing it does nothing here, and cloning copies the base state and the
 * query text.
 */
package BellaNo;

public class NativeExecuteStatement extends BaseStatement {
    /**
     * Leaves the native query null; clone uses this constructor and then copyFrom fills the query.
     */
    public NativeExecuteStatement(ParseContext context) {
        super(context);
    }


    public NativeExecuteStatement(StatementParser statementParser, ParseContext context) throws Exception {
        super(context);

        statementParser.expectKeyword("NativeExecute");

        TokenCursor nativeQueryDef = statementParser.nextToken();
        if (nativeQueryDef.isEnd()) {
            throw ErrorMessages.format("QueryException",
                    "Expected a native statement after 'NativeExecute', but statement ended prematurely.",
                    new Object[0]);
        }

        nativeQuery = nativeQueryDef.text;

        // check if all tokens are consumed - there should be no more tokens for NativeExecute statement
        TokenCursor token = statementParser.peekToken();
        // Either the parser's end flag or an END token counts as the end; only a real leftover
        // token raises the error.
        if (!statementParser.isAtEnd() && !token.equals(TokenCursor.END)) {
            throw ErrorMessages.format("QueryException", "Unexpected token encountered: [{0}].",
                    new Object[]{token.text});
        }
    }


    private String nativeQuery;

    public String getNativeQuery() {
        return nativeQuery;
    }

    @Override
    public void execute(ExecutionContext context) throws Exception {
    }


    @Override
    public Object clone() {
        NativeExecuteStatement result = new NativeExecuteStatement(null);
        result.copyFrom(this);
        return result;
    }


    @Override
    protected void copyFrom(BaseStatement src) {
        super.copyFrom(src);
        // The cast assumes src is a NativeExecuteStatement; any other BaseStatement throws
        // ClassCastException.
        nativeQuery = ((NativeExecuteStatement) src).getNativeQuery();
    }
}

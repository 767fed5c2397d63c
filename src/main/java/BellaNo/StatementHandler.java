package BellaNo;

/** Works on a parsed statement tree. */
interface StatementHandler {
	void handle(BaseStatement statement, Object context);
}

/*
 * Parses a stored procedure call. After skipping the leading token it reads a possibly qualified
 * name and, if an opening parenthesis follows, a comma-separated list of parameter markers.
 * Execution is handed to an inner statement built from the catalog, schema and name. Cloning
 * copies the name, shares that inner statement and clones the parameter list.
 */
package BellaNo;

public class ProcedureStatement extends BaseStatement
{
	protected String procedureName;
	protected BaseStatement innerStatement;
	protected ColumnList<TypedValue> parameters = new ColumnList<TypedValue>();

	public ProcedureStatement(StatementParser parser, ParseContext parent)
			throws Exception
	{
		super(parent);

		// Skips the token that opens the statement so the name parse starts at the procedure name.
		parser.nextToken();
		parseProcedureName(parser);
		Token token = parser.peekToken();
		if (token.matches(TokenCursor.LEFT_PAREN.text))
		{
			parser.nextToken();
			parseArguments(parser);
		}

	}

	public ProcedureStatement(ParseContext parent)
	{
		super(parent);
	}

	private void parseProcedureName(StatementParser parser) throws Exception
	{
		TableName tableName = SqlGrammar
				.parseTableName(parser, this.parent);
		if (Strings.isNullOrEmpty(tableName.getName()))
		{
			throw parser.makeError(ErrorMessages.format("Expected stored procedure name but statement ended prematurely."));
		}
		procedureName = tableName.getName();

		innerStatement = TableName.forProcedure(tableName.getCatalog(),
				tableName.getSchema(), procedureName)
				.toStatement();
	}

	private void parseArguments(StatementParser parser) throws Exception
	{
		while (true)
		{
			Expression expr = SqlGrammar
					.parseExpression(parser, this);
			if (expr == null)
				break;
			// Omitted expressions are skipped without error; among the rest only a TypedValue is
			// accepted, and anything else fails with the current token in the message.
			if (!SqlGrammar.isOmitted(expr))
			{

				if (expr instanceof TypedValue)
					parameters.add((TypedValue) expr);
				else
					throw parser.makeError(ErrorMessages.format("Expected '?' but found: {0}.", parser.currentToken().text));
			}

			Token token = parser.peekToken();
			// A comma continues the list; any other token ends it, and the closing parenthesis
			// must then follow or expectSymbol fails.
			if (!token.matches(","))
				break;
			parser.nextToken();
		}

		parser.expectSymbol(TokenCursor.RIGHT_PAREN.text);
	}

	@Override
	public void execute(ExecutionContext context) throws Exception
	{
		innerStatement.execute(context);
	}

	public String getProcedureName()
	{
		return procedureName;
	}

	@Override
	public Object clone()
	{
		ProcedureStatement newStmt = new ProcedureStatement(null);
		newStmt.copyFrom(this);

		return newStmt;
	}

	@Override
	protected void copyFrom(BaseStatement source)
	{
		super.copyFrom(source);
		ProcedureStatement from = (ProcedureStatement) source;
		procedureName = from.procedureName;
		innerStatement = from.innerStatement;
		parameters = from.parameters.clone();
	}

}

/*
 * The parsing constructor consumes the statement keyword, an optional INTO, the table name, and
 * then the column list and rows, filling columns and values in place. The other constructor leaves
 * both empty.
 */
package BellaNo;

/**
 * An INSERT-like statement named by statementType (UPSERT): keyword [INTO] table [(columns)]
 * VALUES ... | SELECT ...
 */
public class ModifyQuery extends BaseStatement {
    protected String statementType;
    private ColumnList<PipelineStep> columns = new ColumnList<>();
    private ValuesNode values = new ValuesNode();

    public ModifyQuery(BaseWriter writer) {
        super(writer);
    }

    public ModifyQuery(StatementParser parser, BaseWriter writer) throws Exception {
        super(writer);
        // Skips the leading keyword token without checking it. Neither constructor sets
        // statementType.
        parser.nextToken();
        if (parser.peekToken().is("INTO")) parser.nextToken();
        setTable(SqlGrammar.parseTableName(parser, writer));
        SqlGrammar.parseInsertRows(parser, writer, columns, values);
    }

    public String getStatementType() {
        return statementType;
    }

    public ColumnList<PipelineStep> getColumns() {
        return columns;
    }

    public ValuesNode getValues() {
        return values;
    }

    @Override
    protected void copyFrom(BaseStatement from) {
        super.copyFrom(from);
        // The cast throws ClassCastException if from is not a ModifyQuery.
        ModifyQuery m = (ModifyQuery) from;
        this.statementType = m.statementType;
        // The columns go through clone and the values through copy, instead of being assigned by
        // reference.
        this.columns = m.columns.clone();
        this.values = m.values.copy();
    }
}

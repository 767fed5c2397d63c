package BellaNo;

/**
 * Base of every parsed statement: the parse context it was read in, its table and its source
 * text. Clones are shallow here; statements holding lists copy them.
 */
public abstract class BaseStatement implements Cloneable {
    protected ParseContext parent;
    protected ParseContext context;
    protected TableName table;
    protected String tableName;
    protected String text;

    protected BaseStatement(ParseContext context) {
        this.parent = context;
        this.context = context;
    }

    public ParseContext getContext() {
        return context;
    }

    /** The SQL text the statement was parsed from. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTable(TableName table) {
        this.table = table;
        this.tableName = table == null ? null : table.getName();
    }

    public TableName getTableName() {
        return table;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void copyFrom(BaseStatement from) {
        this.parent = from.parent;
        this.context = from.context;
        this.table = from.table;
        this.tableName = from.tableName;
        this.text = from.text;
    }

    public void execute(ExecutionContext context) throws Exception {
    }

    public void visit(ExecutionContext context) throws Exception {
    }

    public void validate(ExecutionContext context) throws Exception {
    }
}

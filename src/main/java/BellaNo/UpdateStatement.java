package BellaNo;

/** UPDATE table [alias] SET column = value, ... [WHERE condition] */
public class UpdateStatement extends BaseStatement {
    private String alias;
    private ColumnList<ColumnReference> assignments = new ColumnList<>();
    private Expression where;

    public UpdateStatement(ParseContext context) {
        super(context);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Each column carries its new value as its value expression. */
    public ColumnList<ColumnReference> getAssignments() {
        return assignments;
    }

    /** The SET assignments, as getAssignments gives them. */
    public ColumnList<ColumnReference> getSetColumns() {
        return getAssignments();
    }

    public Expression getWhere() {
        return where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    @Override
    public Object clone() {
        UpdateStatement c = (UpdateStatement) super.clone();
        c.assignments = assignments.clone();
        return c;
    }
}

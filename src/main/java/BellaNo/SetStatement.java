package BellaNo;

/** SET name = value, ...; each name carries its value as its value expression. */
public class SetStatement extends BaseStatement {
    private ColumnList<ColumnReference> assignments = new ColumnList<>();

    public SetStatement(ParseContext context) {
        super(context);
    }

    public ColumnList<ColumnReference> getAssignments() {
        return assignments;
    }

    @Override
    public Object clone() {
        SetStatement c = (SetStatement) super.clone();
        c.assignments = assignments.clone();
        return c;
    }
}

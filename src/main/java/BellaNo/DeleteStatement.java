package BellaNo;

/** DELETE FROM table [WHERE condition]; TRUNCATE TABLE table parses to it too. */
public class DeleteStatement extends BaseStatement {
    private Expression where;

    public DeleteStatement(ParseContext context) {
        super(context);
    }

    public Expression getWhere() {
        return where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }
}

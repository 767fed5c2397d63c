package BellaNo;

/** GETDELETED FROM table [WHERE condition]: the keys of rows deleted at the source. */
public class GetDeletedStatement extends BaseStatement {
    private Expression where;

    public GetDeletedStatement(ParseContext context) {
        super(context);
    }

    public Expression getWhere() {
        return where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }
}

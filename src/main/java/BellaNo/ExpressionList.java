package BellaNo;

/** A parenthesised list of expressions, as in IN (1, 2) or a VALUES row. */
public class ExpressionList extends Expression {
    private ColumnList<Expression> items;

    public ExpressionList(ColumnList<Expression> items) {
        this.items = items;
    }

    public ColumnList<Expression> getItems() {
        return items;
    }

    @Override
    public Object clone() {
        ExpressionList c = (ExpressionList) super.clone();
        c.items = items.clone();
        return c;
    }
}

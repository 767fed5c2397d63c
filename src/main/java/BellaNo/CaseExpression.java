/*
 * Holds a CASE expression's parts as the constructor receives them: the operand, the WHEN and THEN
 * lists and the ELSE expression. The getters return them unchanged, with no checks on nulls or on
 * whether the two lists have equal lengths.
 */
package BellaNo;

/** CASE [operand] WHEN w THEN t ... [ELSE e] END. */
public class CaseExpression extends Expression {
    private final Expression operand;
    private final ColumnList<Expression> whens;
    private final ColumnList<Expression> thens;
    private final Expression elseExpression;

    public CaseExpression(Expression operand, ColumnList<Expression> whens, ColumnList<Expression> thens, Expression elseExpression) {
        this.operand = operand;
        this.whens = whens;
        this.thens = thens;
        this.elseExpression = elseExpression;
    }

    public Expression getOperand() {
        return operand;
    }

    public ColumnList<Expression> getWhens() {
        return whens;
    }

    public ColumnList<Expression> getThens() {
        return thens;
    }

    public Expression getElse() {
        return elseExpression;
    }
}

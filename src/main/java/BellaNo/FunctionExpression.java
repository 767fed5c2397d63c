package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call name(arg, ...). Evaluation computes the arguments and hands them to the
 * formula engine, which knows the functions by name.
 */
public class FunctionExpression extends PipelineStep {
    private final FormulaEngine engine;
    private final String name;
    private List<Expression> arguments;
    private boolean distinct;

    public FunctionExpression(FormulaEngine engine, String name, List<Expression> arguments) {
        this.engine = engine;
        this.name = name;
        this.arguments = arguments;
    }

    public FunctionExpression(String name, String alias, List<Expression> arguments) {
        this((FormulaEngine) null, name, arguments);
        this.alias = alias;
    }

    public FunctionExpression(String name, List<Expression> arguments) {
        this((FormulaEngine) null, name, arguments);
    }

    @Override
    public String getName() {
        return name;
    }

    public List<Expression> getArguments() {
        return arguments;
    }

    public int getArgumentCount() {
        return arguments.size();
    }

    public Expression getArgument(int index) {
        return arguments.get(index);
    }

    /** COUNT(DISTINCT x) and the like. */
    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /** The function's value: nested calls are evaluated first, other arguments give their value. */
    public Object evaluate(FormulaContext context, DbResultSet rs) throws Exception {
        List<Object> values = new ArrayList<>();
        for (Expression arg : arguments) {
            values.add(arg instanceof FunctionExpression ? ((FunctionExpression) arg).evaluate(context, rs) : arg.getValue().getValue());
        }
        return (engine != null ? engine : FormulaEngine.getDefault()).call(name, values);
    }

    /** The type of the first argument; VARCHAR without arguments. */
    @Override
    public TypePrecision getType(FormulaContext context) throws Exception {
        return arguments.isEmpty() ? super.getType(context) : arguments.get(0).getType(context);
    }

    @Override
    public Object clone() {
        FunctionExpression c = (FunctionExpression) super.clone();
        c.arguments = new ArrayList<>(arguments);
        return c;
    }
}

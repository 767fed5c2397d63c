package BellaNo;

import java.util.List;

/** A function of the type-resolving engine: a named node over argument nodes. */
public abstract class FunctionNode extends Argument {
    protected final ParseContext parseContext;
    private final String name;
    private final List<Argument> arguments;

    protected FunctionNode(ParseContext parseContext, String name, List<Argument> arguments) {
        this.parseContext = parseContext;
        this.name = name;
        this.arguments = arguments;
    }

    public Argument getArgument(int index) {
        return arguments.get(index);
    }
}

package BellaNo;

/** A node that can be handed to an execution context. */
public interface Visitor {
    void visit(ExecutionContext context) throws Exception;
}

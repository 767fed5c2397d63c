package BellaNo;

/** Runs the command nodes handed to it. */
public interface ExecutionContext {
    void execute(VisitableNode node) throws Exception;
}

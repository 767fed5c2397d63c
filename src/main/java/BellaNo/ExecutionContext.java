package BellaNo;

/** Runs the command nodes handed to it. */
public interface ExecutionContext {
    void a(VisitableNode node) throws Exception;
}

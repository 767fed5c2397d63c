package BellaNo;

/** Replaces select-list steps it recognises by other expressions. */
public interface ExpressionRewriter {
    boolean canRewrite(PipelineStep step);

    Expression rewrite(PipelineStep step) throws Exception;
}

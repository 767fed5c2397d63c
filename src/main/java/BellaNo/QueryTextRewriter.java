package BellaNo;

/** Rewrites query text before it is sent. */
public interface QueryTextRewriter {
    String rewrite(String sql);
}

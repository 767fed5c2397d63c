package BellaNo;

/** Rewrites query text before it is sent. */
public interface QueryRewriter {
    String b(String sql);
}

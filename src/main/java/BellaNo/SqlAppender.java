/*
 * Writes text into a caller's StringBuilder, either plain or after a prefix.
 */
package BellaNo;

public interface SqlAppender {
    void appendTo(StringBuilder builder);

    void appendWithPrefix(StringBuilder builder, String prefix);
}

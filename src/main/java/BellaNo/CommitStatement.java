/*
 * Statement node for COMMIT; getKeyword returns its fixed keyword.
 */
package BellaNo;

public class CommitStatement extends NamedStatement {
    public CommitStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "COMMIT";
    }
}

/*
 * Statement node whose only addition to NamedStatement is the ROLLBACK keyword.
 */
package BellaNo;

public class RollbackStatement extends NamedStatement {
    public RollbackStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "ROLLBACK";
    }
}

/*
 * A CREATE VIEW statement, which gives CREATE as its leading keyword through getKeyword.
 */
package BellaNo;

public class CreateViewStatement extends ViewStatement {
    public CreateViewStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "CREATE";
    }
}

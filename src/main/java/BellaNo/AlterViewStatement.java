/*
 * A view statement whose getKeyword reports ALTER, marking it as ALTER VIEW.
 */
package BellaNo;

public class AlterViewStatement extends ViewStatement {
    public AlterViewStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "ALTER";
    }
}

/*
 * Parsed RESET statement, which carries a name and the RESET keyword.
 */
package BellaNo;

public class ResetStatement extends NamedStatement {
    public ResetStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "RESET";
    }
}

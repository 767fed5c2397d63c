/*
 * A named statement whose keyword, as getKeyword reports it, is USE.
 */
package BellaNo;

public class UseStatement extends NamedStatement {
    public UseStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "USE";
    }
}

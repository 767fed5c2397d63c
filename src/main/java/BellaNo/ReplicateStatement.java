/*
 * Parsed REPLICATE statement, whose keyword is returned by getKeyword.
 */
package BellaNo;

/** REPLICATE table [SELECT ...] */
public class ReplicateStatement extends TableQueryStatement {
    public ReplicateStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "REPLICATE";
    }
}

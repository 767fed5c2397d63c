/*
 * A TableQueryStatement whose only difference is the keyword it reports, LOADMEMORYQUERY.
 */
package BellaNo;

/** LOADMEMORYQUERY table [SELECT ...] */
public class LoadMemoryQueryStatement extends TableQueryStatement {
    public LoadMemoryQueryStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "LOADMEMORYQUERY";
    }
}

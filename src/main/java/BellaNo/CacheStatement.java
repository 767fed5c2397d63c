/*
 * A table query statement that reports CACHE as its keyword and inherits the rest of its
 * behaviour.
 */
package BellaNo;

/** CACHE table [SELECT ...] */
public class CacheStatement extends TableQueryStatement {
    public CacheStatement(ParseContext context) {
        super(context);
    }

    @Override
    public String getKeyword() {
        return "CACHE";
    }
}

/*
 * A SELECT that also records the table named after INTO. The target stays null until setInto is
 * called.
 */
package BellaNo;

/** SELECT ... INTO target FROM ... */
public class SelectIntoStatement extends SelectStatement {
    private TableName into;

    public SelectIntoStatement(ParseContext context) {
        super(context);
    }

    public TableName getInto() {
        return into;
    }

    public void setInto(TableName into) {
        this.into = into;
    }
}

package BellaNo;

/**
 * ALTER TABLE with one change clause.
 */
public class AlterTableStatement extends AlterStatement {
    /** The clause is the statement's only action; view must be false, as ALTER VIEW is another statement. */
    public AlterTableStatement(boolean view, AlterAction clause) {
        super(null);
        getActions().add(clause);
    }
}

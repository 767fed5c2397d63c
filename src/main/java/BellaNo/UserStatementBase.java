package BellaNo;

/** A user-management command over its parsed statement. */
abstract class UserStatementBase {
    protected BaseStatement statement;

    public void setStatement(BaseStatement statement) {
        this.statement = statement;
    }
}

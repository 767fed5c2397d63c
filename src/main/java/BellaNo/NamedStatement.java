package BellaNo;

/** A keyword statement with an optional name: USE name, RESET [name], COMMIT, ROLLBACK. */
public abstract class NamedStatement extends BaseStatement {
    private String name;

    protected NamedStatement(ParseContext context) {
        super(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getKeyword();
}

package BellaNo;

/** Session options in force when a statement is normalized. */
public class OptionSnapshot {
    /** Whether table names without catalog or schema get the connection's. */
    public boolean qualifyNames = true;

    public OptionSnapshot() {
    }

    public OptionSnapshot(OptionBag options) {
        this.qualifyNames = options.getBoolean(new OptionKey("QualifyNames", null), true);
    }
}

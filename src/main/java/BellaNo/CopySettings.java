package BellaNo;

/** How a table is copied: whole or in steps, and the change-tracking column that marks new rows. */
public class CopySettings {
    /** Whether rows are told apart by a change-tracking column. */
    public boolean cdcEnabled;
    /** Whether the target is replaced by a full copy each time, rather than copied once and then added to. */
    public boolean snapshot;
    /** 1 accepts any column with the cdcColumn name; otherwise it must be a change-tracking column. */
    public int cdcColumnMode;
    public String cdcColumn;
}

package BellaNo;

/**
 * One write step of a session.
 */
abstract class BaseCommand {
    protected final Session session;

    protected BaseCommand(Session session) {
        this.session = session;
    }

    public abstract void execute() throws RuntimeException;

    /** The number of bytes the step writes, or -1 when not known beforehand. */
    public abstract long getLength();
}

/*
 * Command that encodes the owner's SQL and parameters into a payload, using its own TokenWriter
 * and the session's connection, and then writes the payload to the session output.
 */
package BellaNo;

final class PayloadCommand extends BaseCommand {
    private Owner owner;
    private TokenWriter buffer;

    public PayloadCommand(Owner owner, Session session) {
        super(session);

        this.owner = owner;
        buffer = new TokenWriter();
    }


    @Override
    public void execute() throws RuntimeException {
        byte[] payload = new byte[0];

        try {
            payload = PayloadEncoder.encode(buffer, session.getConnection(), owner.getSql(), owner.getParams(), false);
        } catch (Exception ex) {
            // Any encoder failure is rethrown as a RuntimeException with the original as its
            // cause, so nothing is written.
            throw new RuntimeException(Strings.errorMessage(ex), ex);
        }

        session.getOutput().write(payload, 0, payload.length);
    }

    @Override
    public long getLength() {
        return -1;
    }
}

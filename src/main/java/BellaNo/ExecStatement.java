package BellaNo;

/** EXEC / EXECUTE name(arguments): a procedure call under its other keyword. */
public class ExecStatement extends ProcedureStatement {
    public ExecStatement(StatementParser parser, ParseContext parent) throws Exception {
        super(parser, parent);
    }

    public ExecStatement(ParseContext parent) {
        super(parent);
    }

    @Override
    public Object clone() {
        ExecStatement s = new ExecStatement((ParseContext) null);
        s.copyFrom(this);
        return s;
    }
}

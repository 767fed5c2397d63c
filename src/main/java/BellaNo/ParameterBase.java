package BellaNo;

/** A statement parameter of a driver connection, with its type code. */
public class ParameterBase {
    protected final Object driver;
    protected final Object connection;
    protected int type;

    public ParameterBase(Object driver, Object connection) {
        this.driver = driver;
        this.connection = connection;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package BellaNo;

/**
 * The statement a payload is built from.
 */
public interface Owner {
    String getSql();

    Object[] getParams();
}

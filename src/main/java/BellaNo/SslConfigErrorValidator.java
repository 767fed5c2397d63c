package BellaNo;

/**
 * A value codec used for situations where we fail to configure the SSL validator.
 */
public class SslConfigErrorValidator implements ValueCodec {

    /**
     * Shared instance; the private constructor prevents others.
     */
    public static final SslConfigErrorValidator INSTANCE = new SslConfigErrorValidator();

    private SslConfigErrorValidator() {
    }

    @Override
    public boolean isNullable() {
        return true;
    }

    @Override
    public void writeValue(ConnectionHolder holder, byte[] dest, Object valueObject, boolean[] nulls) {
        // Marks the value non-null though nothing is written to dest; the only other effect is
        // reporting the configuration error.
        nulls[0] = false;
        holder.reportError(
                1,
                Messages.SSL_VALIDATION_CONFIG_ERROR,
                "Cannot validate SSL connection due to configuration error. See the log for details."
        );
    }

}

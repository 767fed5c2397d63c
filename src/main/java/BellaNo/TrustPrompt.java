package BellaNo;

/**
 * Asked whether to trust a peer certificate after the automatic checks; accept[0] holds their
 * verdict and may be changed.
 */
public interface TrustPrompt {
    /** When true the prompt gets the whole chain in PEM, else only the leaf. */
    boolean allowsUserDecision();

    void verify(boolean server, byte[] certPem, String subject, String issuer, String status, boolean[] accept);
}

package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** SslCertificateValidator, SslConfigErrorValidator and NoOpSink on certificate chains made here. */
class SecureCertValidatorTest {

    @Test
    void validatesChainsWithTheBypass() throws Exception {
        SecureCerts cert = new SecureCerts("validator.test");
        byte[] chain = cert.cert.getEncoded();
        boolean[] result = {true};

        // Platform trust store: the self-signed chain is refused; the bypass accepts it.
        new SslCertificateValidator(null, false).writeValue(null, chain, "ECDH Ephemeral RSA", result);
        assertFalse(result[0]);
        new SslCertificateValidator(null, true).writeValue(null, chain, "ECDH Ephemeral RSA", result);
        assertTrue(result[0]);

        // A trust store that holds the certificate accepts it, also for a TLS 1.3 group name.
        result[0] = false;
        new SslCertificateValidator(cert.store(false), false).writeValue(null, chain, "ecdhe_x25519", result);
        assertTrue(result[0]);

        // An empty chain is refused, and the bypass still applies.
        new SslCertificateValidator(null, false).writeValue(null, new byte[0], "ECDH Ephemeral RSA", result);
        assertFalse(result[0]);
        new SslCertificateValidator(null, true).writeValue(null, new byte[0], "ECDH Ephemeral RSA", result);
        assertTrue(result[0]);
    }

    @Test
    void configErrorValidatorReportsAndNoOpSinkDoesNothing() {
        String[] reported = new String[1];
        ConnectionHolder holder = new ConnectionHolder() {
            public void reportError(int code, String category, String message) {
                reported[0] = code + " " + category;
            }
        };
        boolean[] result = {true};
        SslConfigErrorValidator.INSTANCE.writeValue(holder, new byte[0], null, result);
        assertFalse(result[0]);
        assertEquals("1 " + Messages.SSL_VALIDATION_CONFIG_ERROR, reported[0]);

        NoOpSink.INSTANCE.writeValue(holder, new byte[0], null, result);
        assertFalse(result[0]);
    }
}

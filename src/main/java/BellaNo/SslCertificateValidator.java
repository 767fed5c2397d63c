/*
 * Checks a server certificate chain against the trust manager built from the given key store and
 * writes the verdict into result[0], then logs it through the connection. The chain arrives as
 * encoded bytes and is parsed into X.509 certificates. The cipher-suite text is mapped to a
 * key-exchange name before being passed to checkServerTrusted. When bypass is set, the verdict is
 * forced to true after the check, but a failure is still logged.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslCertificateValidator implements ValueCodec {
  /**
   * A cipher-suite text matched against this list by Strings.contains is passed on as "UNKNOWN".
   */
  private static final String[] KEY_EXCHANGE_NAMES =
      new String[]{"ecdhe_secp256r1", "ecdhe_secp384r1", "ecdhe_secp521r1", "ecdhe_x25519",
                   "ecdhe_x448", "ffdhe_2048", "ffdhe_3072", "ffdhe_4096", "ffdhe_6144",
                   "ffdhe_8192"};
  private X509TrustManager trustManager;
  private boolean bypassServerCert;

  /**
   * Keeps the first X509TrustManager the factory returns. If there is none, or the algorithm is
   * unavailable, trustManager stays null.
   */
  public SslCertificateValidator(KeyStore keyStore, boolean bypass)
      throws KeyStoreException {
    bypassServerCert = bypass;
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X.509");
      trustManagerFactory.init(keyStore);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      for (TrustManager manager : trustManagers) {
        if (!(manager instanceof X509TrustManager))
          continue;
        trustManager = (X509TrustManager) manager;
        break;
      }
    } catch (NoSuchAlgorithmException ignored) {
    }
  }

  @Override
  public void writeValue(ConnectionHolder connection,
      byte[] fullChain, Object cipherSuite, boolean[] result) {
    // Without a trust manager, result[0] is left exactly as the caller set it, and the bypass flag
    // is not applied either.
    if (trustManager == null)
      return;

    String cs = ObjectText.toText(cipherSuite);
    CertificateException certificateException = null;
    X509Certificate[] chain = null;

    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(fullChain);
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      Collection<? extends Certificate> collection = certFactory.generateCertificates(bis);
      chain = collection.toArray(new X509Certificate[0]);
      trustManager.checkServerTrusted(chain, mapCipherSuite(cs));
      result[0] = true;
    } catch (CertificateException e) {
      certificateException = e;
      result[0] = false;
    } catch (IllegalArgumentException e) {
      // An empty chain or a blank key exchange name: refused, but the bypass still applies.
      certificateException = new CertificateException(e.getMessage(), e);
      result[0] = false;
    }

    // Applied after the check, so a failed check is still recorded in certificateException for
    // logging even when bypass makes the result true.
    result[0] = result[0] || bypassServerCert;

    if (connection == null)
      return;

    // A failure is logged when level 2 is enabled, and any outcome when level 4 is. For example, a
    // successful check with only level 2 enabled logs nothing.
    boolean logThis = (certificateException != null && connection.isLoggable(2, Messages.SSL)) ||
        connection.isLoggable(4, Messages.SSL);

    if (!logThis)
      return;

    if (certificateException != null) {
      connection.log(2, Messages.SSL,
          "Platform SSL validation complete. Accepted: {0}", result[0]);

      if (bypassServerCert) {
        connection.log(2,
            Messages.SSL, "The configuration SSLServerCert=* bypassed the following error:");
      }

      connection.log(2, Messages.SSL, certificateException);
      if (chain != null) {
        for (X509Certificate certificate : chain) {
          connection.log(2, Messages.SSL, "Server certificate: [{0}]",
              CertificateText.describe(certificate));
        }
      }
    } else {
      connection.log(4, Messages.SSL,
          "Platform SSL validation complete. Accepted: {0}", result[0]);
    }

    // The raw chain is logged as Base64. An encoding failure is ignored and does not change
    // result[0].
    try {
      connection.log(4, Messages.SSL,
          "Certificate chain: [{0}]", Strings.toBase64(fullChain));
    } catch (CodingException ignored) {
    }
  }

  @Override
  public boolean isNullable() {
    return true;
  }

  /**
   * Blank input is returned unchanged. Listed key-exchange names map to "UNKNOWN", and a few
   * descriptive names map to their short forms: "ECDH Ephemeral RSA" gives "ECDHE_RSA". Any other
   * text passes through unchanged.
   */
  private String mapCipherSuite(String cipherSuite) {
    if (Strings.isBlank(cipherSuite))
      return cipherSuite;

    if (Strings.contains(KEY_EXCHANGE_NAMES, cipherSuite)) {
      return "UNKNOWN";
    } else if (cipherSuite.equals("ECDH Ephemeral ECDSA")) {
      return "ECDHE_ECDSA";
    } else if (cipherSuite.equals("ECDH Ephemeral RSA")) {
      return "ECDHE_RSA";
    } else if (cipherSuite.equals("ECDH Anonymous")) {
      return "ECDH_anon";
    } else if (cipherSuite.equals("DH")) {
      return "DH_RSA";
    } else if (cipherSuite.equals("DH Ephemeral")) {
      return "DHE_RSA";
    } else if (cipherSuite.equals("ECDH")) {
      return "ECDH_ECDSA";
    } else if (cipherSuite.equals("DH Anonymous")) {
      return "DH_anon";
    }

    return cipherSuite;
  }
}

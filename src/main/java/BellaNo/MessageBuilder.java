/*
 * Callers set Options holding the signing key, certificate and hash algorithm, set the input
 * bytes, call process, and then read getOutputData. process builds the content to sign, signs it
 * with Bouncy Castle and embeds the signer's certificate. It then either returns the DER bytes or
 * wraps them in a MIME part. The two header flags are read and written by name through
 * handleSetting, and outputData stays an empty array until process succeeds.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Collections;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs the input data: the output is a detached CMS SignedData (the hash of the data and its
 * signature, with the signer's certificate). With IncludeHeaders it comes as a base64 MIME part;
 * with IncludeInternalHeaders the signed content starts with its own MIME header.
 */
public class MessageBuilder extends ComponentBase {
    private boolean inputFromFile = false;
    private boolean outputToFile = false;
    private boolean includeHeaders = true;
    private boolean includeInternalHeaders = true;
    private Options options;
    private byte[] inputData = new byte[0];
    private byte[] outputData = new byte[0];

    public MessageBuilder(Object parent, Object failureSink) {
        super(parent, failureSink);
    }

    public void setInputFromFile(boolean value) {
        inputFromFile = value;
    }

    public void setOutputToFile(boolean value) {
        outputToFile = value;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setInputData(byte[] data) {
        // A null input becomes an empty array, so process always has bytes to write.
        inputData = data == null ? new byte[0] : data;
    }

    public byte[] getOutputData() {
        return outputData;
    }

    @Override
    protected String handleSetting(SettingAccessor sa) throws CipherException {
        // A get returns the flag as "true" or "false"; a set stores it. Both handled names return
        // an empty string after a set.
        if (sa.matches("IncludeHeaders")) {
            if (sa.isGet()) return includeHeaders + "";
            includeHeaders = sa.getBoolean();
        } else if (sa.matches("IncludeInternalHeaders")) {
            if (sa.isGet()) return includeInternalHeaders + "";
            includeInternalHeaders = sa.getBoolean();
        } else {
            // Names not handled here are passed to ComponentBase.
            return super.handleSetting(sa);
        }
        return "";
    }

    public void process() {
        // Either file flag makes process fail with code 101 before any signing; only the in-memory
        // inputData and outputData are used.
        if (inputFromFile || outputToFile) {
            throw new CipherException(101, "No file is set for input or output.");
        }
        // Both the key and the certificate are needed: the key builds the ContentSigner, and the
        // certificate goes into the signer info and into the embedded certificate store.
        if (options == null || options.signingKey == null || options.signingCertificate == null) {
            throw new CipherException(101, "No signing certificate.");
        }
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // These header bytes are signed together with inputData. Because the SignedData is
            // detached (false below), neither the header nor the data appears in the output.
            if (includeInternalHeaders) {
                content.writeBytes(Codec.toBytes("Content-Type: application/octet-stream\r\n\r\n"));
            }
            content.writeBytes(inputData);
            // The signature algorithm name is the hash, then "with", then the key algorithm. For
            // example, hash "SHA256" with an RSA key gives "SHA256withRSA", and an "EC" key is
            // renamed so the result is "SHA256withECDSA".
            String keyAlg = options.signingKey.getAlgorithm();
            ContentSigner signer = new JcaContentSignerBuilder(options.hashAlgorithm + "with"
                    + (keyAlg.equals("EC") ? "ECDSA" : keyAlg)).build(options.signingKey);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()).build(signer, options.signingCertificate));
            gen.addCertificates(new JcaCertStore(Collections.singletonList(options.signingCertificate)));
            // The false argument asks CMSSignedDataGenerator not to encapsulate the content, so
            // der holds only the digest, signature and certificate.
            byte[] der = gen.generate(new CMSProcessableByteArray(content.toByteArray()), false).getEncoded();
            // Without IncludeHeaders the raw DER is returned. Otherwise the DER is base64-encoded
            // with the MIME encoder (76-character lines joined by CRLF) and placed behind a
            // pkcs7-signature part header.
            outputData = !includeHeaders ? der : Codec.toBytes(
                    "Content-Type: application/pkcs7-signature; name=smime.p7s\r\n"
                    + "Content-Transfer-Encoding: base64\r\n\r\n"
                    + Base64.getMimeEncoder().encodeToString(der) + "\r\n");
        } catch (Exception e) {
            // Every failure in building or signing, checked or unchecked, becomes a
            // CipherException with code 101 that carries the cause's message.
            throw new CipherException(101, CipherException.messageOf(e));
        }
    }
}

package BellaNo;

/**
 * Output size in bits of each digest and HMAC name that HashCalculator uses.
 */
public class DigestSizes {

    public static int bitsFor(String name) {
        String n = name.toLowerCase();
        if (n.startsWith("hmac"))
            n = n.substring(4);
        switch (n) {
            case "md2":
            case "md4":
            case "md5":
                return 128;
            case "sha1":
            case "ripemd160":
                return 160;
            case "md5sha1":
                return 288;
            case "sha224":
            case "sha3_224":
            case "sha512_224":
                return 224;
            case "sha256":
            case "sha3_256":
            case "sha512_256":
                return 256;
            case "sha384":
            case "sha3_384":
                return 384;
            case "sha512":
            case "sha3_512":
                return 512;
            default:
                throw new CipherException(101, "Unsupported algorithm");
        }
    }
}

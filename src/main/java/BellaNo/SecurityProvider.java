package BellaNo;

/**
 * Contract for cryptographic services: properties are set first, and then data is encrypted,
 * decrypted, signed or verified with a given key and algorithm. Each of these operations reports
 * failure as a CryptoException.
 */
public interface SecurityProvider
{
	void setProperties(ConnectionProperties connectionProperties) throws CryptoException;

	void reset();

	ConnectionProperties getProperties();

	byte[] encrypt(byte[] data, boolean flag, byte[] key, String algorithm, String options) throws CryptoException;

	byte[] decrypt(byte[] data, boolean flag, byte[] key, String algorithm, String options) throws CryptoException;

	byte[] sign(byte[] data, String algorithm, boolean flag, String keyName, int mode) throws CryptoException;

	boolean verify(byte[] data, byte[] signature, String algorithm, boolean flag, String keyName, int mode, boolean strict) throws CryptoException;
}

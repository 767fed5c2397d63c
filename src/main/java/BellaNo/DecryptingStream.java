/*
 * Decrypts with AES, DES or 3DES in one of two ways: decrypt reads the IV from an input stream and
 * decrypts the rest of that stream, while writeText and finish feed data piece by piece. init must
 * run first, because it picks the cipher, sets the key and IV length, and resets the buffers and
 * state. Pieces pass through inputBuffer into processPending. That method fills blockBuffer with
 * the IV, sets it on the cipher, and hands the bytes after it to processBlocks. Output goes to the
 * RowSink when one was given, otherwise to outputBuffer for getResult.
 */
package BellaNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decrypts with AES, DES or 3DES. Bytes arriving through writeText go to processPending, which
 * takes the IV from the front of the data.
 */
class DecryptingStream extends StreamFilter {

    /**
     * When non-null, decrypted text goes to column 0 of this sink instead of outputBuffer.
     */
    private RowSink sink;
    private DesCipher desCipher;
    private AesCipher aesCipher;
    private DesEdeCipher desEdeCipher;
    /**
     * IV bytes expected at the start of the data: 16 for AES, 12 when isGcmMode holds, and 8 for
     * DES and 3DES.
     */
    private int ivLength;
    /**
     * Bytes added by writeText that processPending has not yet taken.
     */
    private ResultBuffer inputBuffer = new ResultBuffer();
    /**
     * Gathers the IV across calls until it holds ivLength bytes.
     */
    private ResultBuffer blockBuffer = new ResultBuffer();
    /**
     * 0 while the IV is still being gathered, 1 once it is set and data is being decrypted.
     */
    private int state;
    /**
     * Gets decrypted text only at logger level 3, for the detail line that finish writes.
     */
    private TextBuffer logBuffer = new TextBuffer();
    /**
     * Decrypted bytes kept for getResult when no sink was given.
     */
    private ResultBuffer outputBuffer = new ResultBuffer();

    public DecryptingStream() {
        super(null, new Object());
    }

    /**
     * Must run before decrypt or writeText, since it creates the cipher and sets ivLength. Names
     * starting with AES192 or AES256 get that key size, and other AES names get 128.
     */
    public void init(RowSink sink, ResultBuffer key, String cipher) {
        this.sink = sink;
        this.outputBuffer.reset();
        if (sink != null) {
            setLogger(sink.getLogger());
        }
        algorithm.setValue(cipher);
        this.blockBuffer.reset();
        this.logBuffer.clear();
        logInfo("Starting to decrypt data.");
        logInfo(formatMessage("Algorithm: {0}.", cipher));
        // Clearing blockBuffer and outputBuffer and setting state back to 0 lets the same instance
        // take new data after another init.
        state = 0;
        if (isAesAlgorithm()) {
            aesCipher = new AesCipher(null, new Object());
            int keySize = 128;
            if (textStartsWith(algorithm.getValue(), "AES192")) {
                keySize = 192;
            }
            if (textStartsWith(algorithm.getValue(), "AES256")) {
                keySize = 256;
            }
            aesCipher.setMode(4);
            aesCipher.setKeySize(keySize);
            aesCipher.setKey(key.toByteArray());
            ivLength = 16;
            // For GCM, the IV shrinks to 12 bytes, AEAD is turned on and the tag size is set to
            // 128.
            if (isGcmMode()) {
                ivLength = 12;
                aesCipher.setAead(true);
                aesCipher.setTagSize(128);
                aesCipher.setPadding(6);
            }
        } else if (textEquals(algorithm.getValue(), "DES")) {
            if (FipsConfig.fipsCompliant) {
                throw new CipherException("DES is not supported in FIPS compliant mode.");
            }
            desCipher = new DesCipher(null, new Object());
            desCipher.setMode(4);
            desCipher.setKey(key.toByteArray());
            ivLength = 8;
        } else if (CryptoSupport.isSupported(2)) {
            desEdeCipher = new DesEdeCipher(null, new Object());
            desEdeCipher.setMode(4);
            desEdeCipher.setKey(key.toByteArray());
            ivLength = 8;
        } else {
            throw new CipherException("3DES is not supported in FIPS compliant mode.");
        }
    }

    @Override
    public void writeText(String masterKeyId) {
        Base64Coder cipherHeader = new Base64Coder(null, lock);
        cipherHeader.setInput(Codec.toBytes(masterKeyId));
        cipherHeader.setMode(1);
        cipherHeader.process();
        // The coder's output waits in inputBuffer, and processPending takes all of it at once.
        inputBuffer.write(cipherHeader.getOutput());
        processPending(false);
    }

    /**
     * The IV is read until ivLength bytes have come; a stream that ends before then throws
     * CipherException.
     */
    public void decrypt(InputStream inStream, OutputStream outStream) throws IOException {
        // This path uses none of the buffers or state: it takes the IV straight from the stream
        // and lets the cipher decrypt the rest into outStream.
        byte[] IV = new byte[ivLength];
        if (inStream.readNBytes(IV, 0, IV.length) != IV.length) {
            throw new CipherException("Cannot read IV");
        }
        if (isAesAlgorithm()) {
            aesCipher.setIv(IV);
            aesCipher.setInputStream(inStream);
            aesCipher.setOutputStream(outStream);
            aesCipher.decryptStream();
        } else if (textEquals(algorithm.getValue(), "DES")) {
            // The FIPS flag is checked again here, so DES is refused even if the flag was set
            // after init.
            if (FipsConfig.fipsCompliant) {
                throw new CipherException("DES is not supported in FIPS compliant mode.");
            }
            desCipher.setIv(IV);
            desCipher.setInputStream(inStream);
            desCipher.setOutputStream(outStream);
            desCipher.decryptStream();
        } else if (CryptoSupport.isSupported(2)) {
            desEdeCipher.setIv(IV);
            desEdeCipher.setInputStream(inStream);
            desEdeCipher.setOutputStream(outStream);
            desEdeCipher.decryptStream();
        } else {
            throw new CipherException("3DES is not supported in FIPS compliant mode.");
        }
    }

    @Override
    public void finish() {
        // Passing true marks the last block for the cipher; if the IV was never completed, nothing
        // is decrypted.
        processPending(true);
        logInfo("Decrypting finished.");
        logDetail(formatMessage("Decrypt result: {0}", logBuffer.getText()));
    }

    public byte[] getResult() {
        // This holds data only when init was given a null sink.
        return outputBuffer.toByteArray();
    }

    // Collects the IV from the start of the data first, then decrypts the rest.
    private void processPending(boolean flushUnprocessed) {
        // The whole pending input is copied to a local buffer and the same length is removed from
        // inputBuffer, so each byte is handled once.
        int inputLength = inputBuffer.size();
        ResultBuffer buffer = new ResultBuffer();
        buffer.write(inputBuffer.toByteArray(), 0, inputLength);
        removeBytes(inputBuffer, inputLength);
        int recordLength;
        switch (state) {
            case 0:
                // Takes only what the IV still lacks. Example: ivLength 16, blockBuffer holding 10
                // and 20 new bytes gives recordLength 6, which completes the IV and leaves 14
                // bytes to decrypt.
                recordLength = buffer.size() > ivLength - blockBuffer.size() ?
                        ivLength - blockBuffer.size() : buffer.size();
                if (recordLength > 0) {
                    blockBuffer.write(buffer.toByteArray(), 0, recordLength);
                    removeBytes(buffer, recordLength);
                }
                if (blockBuffer.size() == ivLength) {
                    updateCipher(blockBuffer.toByteArray());
                    state = 1;
                } else {
                    // While the IV is incomplete this returns even when flushUnprocessed is true,
                    // and the IV bytes so far wait for the next call.
                    return;
                }
            // There is no break above, so in the call that completes the IV, the bytes after it
            // fall through and are decrypted.
            case 1:
                processBlocks(buffer.toByteArray(), flushUnprocessed);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the IV on whichever cipher init created, testing the algorithm in the same order as
     * init.
     */
    private void updateCipher(byte[] bytes) {
        if (isAesAlgorithm()) {
            aesCipher.setIv(bytes);
            return;
        }
        if (textEquals(algorithm.getValue(), "DES")) {
            if (FipsConfig.fipsCompliant) {
                throw new CipherException("DES is not supported in FIPS compliant mode.");
            }
            desCipher.setIv(bytes);
            return;
        }
        if (CryptoSupport.isSupported(2)) {
            desEdeCipher.setIv(bytes);
            return;
        }
        throw new CipherException("3DES is not supported in FIPS compliant mode.");
    }

    private void processBlocks(byte[] bytes, boolean last) {
        byte[] decrypted = null;
        if (isAesAlgorithm()) {
            decrypted = aesCipher.decryptBlock(bytes, last);
        } else if (textEquals(algorithm.getValue(), "DES")) {
            if (FipsConfig.fipsCompliant) {
                throw new CipherException("DES is not supported in FIPS compliant mode.");
            }
            decrypted = desCipher.decryptBlock(bytes, last);
        } else if (CryptoSupport.isSupported(2)) {
            decrypted = desEdeCipher.decryptBlock(bytes, last);
        } else {
            throw new CipherException("3DES is not supported in FIPS compliant mode.");
        }
        // An empty result is neither logged nor written.
        if (decrypted.length > 0) {
            logResult(decrypted);
            if (sink != null) {
                // The sink receives the decrypted bytes as a string, not as raw bytes.
                sink.writeValue(0, Codec.bytesToString(decrypted));
            } else {
                outputBuffer.write(decrypted);
            }
        }
    }

    private void logResult(byte[] bytes) {
        if (getLogger() != null) {
            if (getLogger().getLevel() == 3) {
                logBuffer.append(Codec.bytesToString(bytes));
            }
        }
    }
}

/*
 * Declares callbacks for reading and writing byte chunks, reporting bytes, errors and completion,
 * plus enable and reset controls.
 */
package BellaNo;

interface StreamListener {
    int readChunk(byte[] buffer, int index, int count) throws CipherException;

    void writeChunk(byte[] bytes, int beginIndex, int count, int packFormat, int unpackFormat) throws CipherException;

    void onBytes(byte[] bytes);

    void onError(CipherException e);

    void onComplete();

    void setEnabled(boolean enabled);

    void reset();
}

/*
 * Computes a message digest or HMAC over data from a caller-supplied stream, a named file, or
 * bytes collected through addData, and reports progress and errors to an optional listener.
 * hashStream opens the input, feeds it chunk by chunk to processBlock and then closes with a final
 * call that yields the result; processBlock can also be called directly to hash incrementally. The
 * integer state records whether the engines need building: 0 means settings changed or nothing has
 * been built, 1 means built and mid-hash, and 2 means finished. initAlgorithm runs again whenever
 * state is 0 or 2, so changing the algorithm, the platform flag or the FIPS option takes effect on
 * the next block.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HashCalculator extends FipsConfig {

  /**
   * Set only when the constructor's object implements HashListener; while null, progress and error
   * notifications are dropped.
   */
  protected HashListener listener = null;

  /**
   * A non-empty path makes prepareInput read this file instead of the bytes gathered in inputData.
   */
  protected TextBuffer inputFile = new TextBuffer();
  protected ResultBuffer inputData = new ResultBuffer();
  private TextBuffer outputBuffer = new TextBuffer();
  /**
   * HMAC key; setKey appends to it, so repeated calls concatenate, and only reset clears it.
   */
  private TextBuffer keyBuffer = new TextBuffer();
  
  protected CryptoSupport digest;
  private CryptoSupport macEngine;

  /** State variables */
  private int state;
  /**
   * Index 0 to 22 as mapped in initAlgorithm; reset sets it to 2, which selects sha256.
   */
  private int algorithm;
  /**
   * -1 when the size cannot be found; 0 or -1 both make updateProgress report a percentage of -1.
   */
  private long totalLength;
  private long processedLength;
  /**
   * Read only by getHash to decide how the output buffer is re-encoded.
   */
  private boolean finalBlock;
  private boolean hmacMode;
  /**
   * Whether closeInput actually closes inputStream or only drops the reference.
   */
  private boolean ownsInput = false;
  protected InputStream inputStream = null;
  private boolean closeAfterProcessing;
  private boolean platformHash;
  private boolean useKeccak;

  /**
   * reset runs before the flag defaults are assigned, so the platformHash and useKeccak values
   * below apply to the first initAlgorithm.
   */
  public HashCalculator(Object listenerObject, Object parent) {
    super(parent);
    if (listenerObject instanceof HashListener)
      this.listener = (HashListener) listenerObject;
    
    reset();
    
    closeAfterProcessing = true;
    platformHash = false;
    useKeccak = false;
  }
  
  public void addData(byte input[]) {
    inputData.write(input);
  }
  
  public void setInputFile(String input) {
    inputFile.setValue(input);
  }

  /**
   * needsTrim compares the buffer length with the digest size in bytes; with sha256 that is 256 /
   * 8 = 32. A 32-byte buffer with finalBlock set takes the first branch and is rebuilt from its
   * bytes. With finalBlock clear and a different length, it is rebuilt from its string value. In
   * every other case the buffer is returned as it is.
   */
  public byte[] getHash() {
    boolean needsTrim = (outputBuffer.length() != getDigestBits() / 8);
    if (finalBlock || needsTrim) {
      TextBuffer intermediate = new TextBuffer();
      intermediate.set(outputBuffer.getBytes(), outputBuffer.length());
      if (finalBlock && !needsTrim) {
        outputBuffer.clear();
        HashUtils.updateHash(intermediate.getBytes(), intermediate.length(), outputBuffer);
      }
      else if (!finalBlock && needsTrim) {
        outputBuffer.clear();
        HashUtils.updateHash(intermediate.getValue(), outputBuffer);
      }
    }

    return outputBuffer.getBytes();
  }
  
  /**
   * Resetting state only on a real change keeps an in-progress hash alive when the same algorithm
   * is set again.
   */
  public void setAlgorithm(int input) {
    if (input != algorithm)
      state = 0;
    this.algorithm = input;
  }
  
  /**
   * Does not touch state, so a new key is only used when initAlgorithm next runs.
   */
  public void setKey(byte input[]) {
    keyBuffer.append(input);
  }

  public void setFinalBlock(boolean flag) {
    finalBlock = flag;
  }

  public int getDigestBits() {
    return DigestSizes.bitsFor(getAlgorithmName());
  }

  public void setPlatformHash(boolean input) {
    if (input != platformHash) {
      platformHash = input;
      state = 0;
    }
  }

  /**
   * read returns -1 at end of stream, which ends the loop; updateProgress ignores that value.
   * closeInput runs in the finally block even when reading throws.
   */
  public void hashStream() throws CipherException {
    int bytesRead;
    byte buf[] = new byte[262144];
    outputBuffer.clear();
    prepareInput();
    
    try {
      do {
        bytesRead = inputStream.read(buf);
        if (bytesRead > 0)
          processBlock(Codec.sliceBytes(buf, 0, bytesRead), false);
        updateProgress(bytesRead);
      } while (bytesRead > 0);

      // The final call with the inherited emptyBytes array produces the digest or MAC and leaves
      // state at 2.
      processBlock(emptyBytes, true);
    }
    catch (IOException e) {
      throw new CipherException(104, "An I/O exception has occurred: " + CipherException.messageOf(e));
    }
    finally {
      closeInput();
    }
  }

  /**
   * Non-final blocks return the bytes of the just-cleared buffer; only a finalizing call returns
   * output.
   */
  public byte[] processBlock(byte[] input, boolean finalize) {
    outputBuffer.clear();
    
    // State 2 means the previous hash has finished, so the next block starts a fresh one on new
    // engines.
    if ((state == 0) || (state == 2))
      initAlgorithm();
    if (finalize) {
      try {
        if (hmacMode) {
          macEngine.updateMac(input, true);
          outputBuffer.append(macEngine.getMacOutput());
        } else {
          digest.update(input, true);
          outputBuffer.append(digest.getOutput());
        }
        // Set only after the output is read, so a throwing engine leaves state unchanged.
        state = 2;
      }
      catch (Exception e) {
        throw new CipherException(0, CipherException.messageOf(e));
      }
    } else {
      try {
        if (hmacMode) {
          macEngine.updateMac(input, false);
        } else {
          digest.update(input, false);
        }
      } catch (Exception e) {
        throw new CipherException(0, CipherException.messageOf(e));
      }
    }
    return outputBuffer.getBytes();
  }

  @Override
  protected String handleOption(OptionKey option) throws CipherException {
    String result = "";
    if ((option.has("HashSize")) && (option.isRead())) {
      result = "" + getDigestBits();
    }
    else if (option.has("SHA3UseKeccak")) {
      if (option.isRead()) {
        result = "" + useKeccak;
      } else {
        // Does not reset state; the Keccak or SHA-3 choice is only applied on the next
        // initAlgorithm.
        useKeccak = option.getBooleanValue();
      }
    }
    else if (option.has("CloseInputStreamAfterProcessing")) {
      if (option.isRead()) {
        result = "" + closeAfterProcessing;
      } else {
        closeAfterProcessing = option.getBooleanValue();
      }
    }
    else if (option.has("UseFIPSCompliantAPI")) {
      if (option.isRead()) {
        result = super.handleOption(option);
      } else  {
        // The parent is called and state reset only on a real change, so the engines are rebuilt
        // just when the FIPS mode differs.
        if (fipsEnabled != option.getBooleanValue()) {
          super.handleOption(option);
          state = 0;
        }
      }
    }
    else if (option.has("UsePlatformHash")) {
      if (option.isRead()) {
        result = platformHash ? "True" : "False";
      } else {
        setPlatformHash(option.getBooleanValue());
      }
    }
    else {
      result = super.handleOption(option);
    }
    return result;
  }

  /**
   * closeInput must run while ownsInput still holds its current value; it also nulls inputStream.
   */
  protected void reset() throws CipherException  {
    algorithm = 2;
    keyBuffer.clear();
    inputData.reset();
    inputFile.clear();
    outputBuffer.clear();
    closeInput();
    totalLength = 0L;
    processedLength = 0L;
    state = 0;
    finalBlock = true;
    hmacMode = false;
    digest = null;
    macEngine = null;
  }
  
  /**
   * Both engines are created on every call, but only one is initialized; hmacMode tells
   * processBlock which one to feed.
   */
  protected void initAlgorithm() {
    hmacMode = false;
    digest = new CryptoSupport();
    macEngine = new CryptoSupport();
    
    int flags = 0;
    // Flag value 2 is passed to each digest init when platform hashing is on; the HMAC inits do
    // not take flags.
    if (platformHash)
      flags = 2;
    
    try {
      switch (algorithm) {
        case 0:
          digest.init("sha1", flags);
          break;
        case 1:
          digest.init("sha224", flags);
          break;
        case 2:
          digest.init("sha256", flags);
          break;
        case 3:
          digest.init("sha384", flags);
          break;
        case 4:
          digest.init("sha512", flags);
          break;
        case 5:
          digest.init("md2", flags);
          break;
        case 6:
          digest.init("md4", flags);
          break;
        case 7:
          digest.init("md5", flags);
          break;
        case 8:
          digest.init("ripemd160", flags);
          break;
        case 9:
          digest.init("md5sha1", flags);
          break;
        case 10:
          macEngine.initMac("hmacmd5", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 11:
          macEngine.initMac("hmacsha1", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 12:
          macEngine.initMac("hmacsha224", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 13:
          macEngine.initMac("hmacsha256", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 14:
          macEngine.initMac("hmacsha384", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 15:
          macEngine.initMac("hmacsha512", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 16:
          macEngine.initMac("hmacripemd160", keyBuffer.getBytes());
          hmacMode = true;
          break;
        case 17:
          digest.init((useKeccak ? "keccak224" : "sha3_224"), flags);
          break;
        case 18:
          digest.init((useKeccak ? "keccak256" : "sha3_256"), flags);
          break;
        case 19:
          digest.init((useKeccak ? "keccak384" : "sha3_384"), flags);
          break;
        case 20:
          digest.init((useKeccak ? "keccak512" : "sha3_512"), flags);
          break;
        case 21:
          digest.init("SHA512/224", flags);
          break;
        case 22:
          digest.init("SHA512/256", flags);
          break;
        default:
          // State is set to 1 before throwing, so the next processBlock does not retry
          // initialization.
          state = 1;
          throw new CipherException(101, "Unsupported algorithm");
      }
    }
    catch (CryptoException e) {
      // algorithms 10..16 are the HMAC variants
      if ((algorithm >= 10) && (algorithm <= 16)) {
        // An unsupported algorithm gets its own message; any other init failure becomes the
        // generic initialization error below.
        if (macEngine.isUnsupported())
          throw new CipherException(101, "Unsupported algorithm");
      }
      else {
        if (digest.isUnsupported())
          throw new CipherException(101, "Unsupported algorithm");
      }
      
      throw new CipherException(101, "Initialization error");
    }
    
    // Only reached when initialization succeeded without throwing
    state = 1;
  }

  /**
   * Input comes from the first match: a stream already set by the caller, closed afterwards only
   * if closeAfterProcessing is set; then the named file; then the bytes from addData.
   */
  private void prepareInput() {
    boolean useFile = false;
    processedLength = 0L;
    totalLength = 0L;
    ownsInput = false;
    
    if (inputStream == null) {
      ownsInput = true;
      if (inputFile.length() > 0) {
        useFile = true;
        try {
          inputStream = new FileInputStream(inputFile.getValue());
        } catch (FileNotFoundException e) {
          throw new CipherException(305, "An I/O exception has occurred: " + CipherException.messageOf(e));
        }
      } else {
        inputStream = new ByteArrayInputStream(inputData.toByteArray());
      }
    } else {
      ownsInput = closeAfterProcessing;
    }
    
    try {
      if (useFile) {
        totalLength = HashUtils.fileLength(inputFile.getValue());
      } else {
        // available() gives the exact size for the in-memory stream but may be smaller for a
        // caller's stream.
        totalLength = inputStream.available();
      }
    } catch (Exception e) {
      totalLength = -1L;
    }
  }
  
  /**
   * inputStream is set to null in finally even when close throws, so the next hashStream always
   * prepares fresh input.
   */
  private void closeInput() {
    try {
      if (ownsInput && (inputStream != null))
        inputStream.close();
    } catch (IOException e) {
      throw new CipherException(304, "Error writing data.");
    } finally {
      inputStream = null;
    }
  }
  
  /**
   * Used only for the size lookup; cases 17 to 20 return SHA-3 names whatever useKeccak is set to.
   */
  private String getAlgorithmName() {
    switch (algorithm) {
      case 0:
        return "sha1";
      case 1:
        return "sha224";
      case 2:
        return "sha256";
      case 3:
        return "sha384";
      case 4:
        return "sha512";
      case 5:
        return "md2";
      case 6:
        return "md4";
      case 7:
        return "md5";
      case 8:
        return "ripemd160";
      case 9:
        return "md5sha1";
      case 10:
        return "hmacmd5";
      case 11:
        return "hmacsha1";
      case 12:
        return "hmacsha224";
      case 13:
        return "hmacsha256";
      case 14:
        return "hmacsha384";
      case 15:
        return "hmacsha512";
      case 16:
        return "hmacripemd160";
      case 17:
        return "sha3_224";
      case 18:
        return "sha3_256";
      case 19:
        return "sha3_384";
      case 20:
        return "sha3_512";
      case 21:
        return "sha512_224";
      case 22:
        return "sha512_256";
      default:
        state = 1;
        throw new CipherException(101, "Unsupported algorithm");
    }
  }
  
  /**
   * Example: 131072 bytes processed of 262144 gives 131072 * 100 / 262144 = 50. The cap at 100
   * covers a total taken from available() that was too small.
   */
  public void updateProgress(long length) {
    if (length <= 0L)  return;
    processedLength += length;
    int percentage = -1;
    if (totalLength > 0L) {
      percentage = (int) (processedLength * 100L / totalLength);
      if (percentage > 100)
        percentage = 100;
    }
    
    notifyProgress(processedLength, percentage);
  }
  
  @Override
  public void onError(int errorCode, String errorMessage) {
    if (listener != null)
      listener.onError(errorCode, errorMessage);
  }

  public void notifyProgress(long processed, int percentage) {
    if (listener != null)
      listener.notifyProgress(processed, percentage);
  }
}

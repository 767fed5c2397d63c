/*
 * Sends one frame over a TcpClient connection, prefixed with its two-byte big-endian length, and
 * relays the reply to a FrameSink. writeFrame resets the reply counters before sending. onDataIn
 * then reads the reply's two-byte length, possibly across several calls, forwards the remaining
 * bytes chunk by chunk, and closes the connection once the announced length is used up.
 */
package BellaNo;

class LengthPrefixedWriter extends TcpClient {
  private FrameSink sink;
  /**
   * Bytes of the current reply still to forward, taken from its length prefix.
   */
  private int remainingBytes;
  /**
   * How many of the two length bytes have arrived so far. The prefix may be split across onDataIn
   * calls.
   */
  private int lengthBytesRead;

  public LengthPrefixedWriter(Object failureSink, FrameSink sink) {
    super(null, failureSink);
    this.sink = sink;
    this.remainingBytes = 0;
    this.lengthBytesRead = 0;
  }

  public void writeFrame(byte[] frame) {
    this.remainingBytes = 0;
    this.lengthBytesRead = 0;
    ResultBuffer outHeader = new ResultBuffer();
    // High byte first: a 300-byte frame is preceded by 0x01 and then 0x2C.
    outHeader.appendByte((byte)(frame.length >> 8 & 255));
    outHeader.appendByte((byte)(frame.length >> 0 & 255));
    outHeader.appendBytes(frame);
    this.sendData(outHeader.toByteArray());
  }

  @Override
  public void onConnected(int connId, String serverId) {
  }

  @Override
  public void onDisconnected(String reason) {
  }

  @Override
  public void onCxpData(byte[] cxpData, String reason, String charsetName, String replaceString, boolean[] failed) {
  }

  @Override
  public void onDataIn(byte[] bytes, boolean isNoDecryptDesired) {
    int i;
    // The first two bytes of the reply carry its big-endian length
    for (i = 0; this.lengthBytesRead < 2 && i < bytes.length; i++) {
      this.lengthBytesRead++;
      // The first prefix byte is shifted by 8 and the second by 0. For [0x00, 0x05, a, b, c] this
      // gives remainingBytes 5 with i at 2, and the three payload bytes are forwarded, leaving 2.
      this.remainingBytes |= (255 & bytes[i]) << 8 * (2 - this.lengthBytesRead);
    }

    // Nothing is forwarded until both length bytes are in and payload bytes remain, so a call
    // holding only prefix bytes just updates the counters.
    if (this.lengthBytesRead == 2 && i < bytes.length) {
      byte[] onePacket;
      // Drops the prefix bytes consumed in this call. Calls that arrive after the prefix forward
      // their whole buffer.
      if (i > 0) {
        onePacket = new byte[bytes.length - i];
        ByteArrays.copy(bytes, i, onePacket, 0, onePacket.length);
        bytes = onePacket;
      }

      this.sink.onFrame(bytes, this.getConnectionId(), this.getServerId());
      this.remainingBytes -= bytes.length;
      // Closes once the forwarded bytes reach the announced length. A CipherException from close
      // is ignored.
      if (this.remainingBytes <= 0) {
        try {
          this.close(false, false);
        } catch (CipherException ignored) {
        }
      }
    }

  }

  @Override
  public void onCxpFile(int sessionID, String cxpFilename) {
  }

  @Override
  public void onError(int reason, String message) {
    this.sink.onError(reason, message);
  }

  @Override
  public void onReadyToSend() {
  }
}

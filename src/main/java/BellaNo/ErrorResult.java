/*
 * Encodes an SqlError as an ERR packet of marker byte 0xFF, a 2-byte error code, '#' and the
 * SQLSTATE in ASCII, then the UTF-8 message, and sends it through the context's session.
 */
package BellaNo;

import java.nio.charset.StandardCharsets;

/** Sends an ERR packet: code, SQLSTATE and message. */
final class ErrorResult extends CommandResult {
	private final Context context;
	private final SqlError error;

	ErrorResult(Context context, SqlError error) {
		this.context = context;
		this.error = error;
	}

	@Override
	void send() {
		context.getSession().send(encode(error));
	}

	static byte[] encode(SqlError error) {
		TokenWriter w = new TokenWriter();
		w.writeByte(0xFF);
		PacketIO.writeInt(w, error.getErrorCode(), 2);
		w.write(("#" + error.getSqlState()).getBytes(StandardCharsets.US_ASCII));
		// String.valueOf turns a null message into the text "null" rather than throwing.
		w.write(String.valueOf(error.getMessage()).getBytes(StandardCharsets.UTF_8));
		return w.toByteArray();
	}
}

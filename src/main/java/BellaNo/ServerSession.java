/*
 * Serves one client connection over the MySQL client/server protocol. The constructor routes the
 * Session's replies into a buffered socket stream and fills the connection's database list with
 * the two system databases and the server's own. login runs the handshake and password check.
 * After that, readPacket, track, session.send and flush carry each request and reply. Replies only
 * reach the client on flush, so each exchange ends with one. Every reply takes its sequence id
 * from the client packet it answers, through setSequence or track.
 */
package BellaNo;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

/** One client connection: its socket, login, databases, default database and prepared statements. */
final class ServerSession extends Context implements ErrorReporter {
	/**
	 * Sent to the client as the server version text in the handshake packet.
	 */
	static final String VERSION = "5.7.0-backend";
	/**
	 * The only authentication method checked. A client that names another plugin gets an auth
	 * switch request for this one.
	 */
	private static final String PLUGIN = "mysql_native_password";
	/** LONG_PASSWORD, FOUND_ROWS, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION, MULTI_STATEMENTS, MULTI_RESULTS, PS_MULTI_RESULTS, PLUGIN_AUTH, PLUGIN_AUTH_LENENC_CLIENT_DATA. */
	private static final int CAPABILITIES = 0x1 | 0x2 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x10000 | 0x20000 | 0x40000 | 0x80000 | 0x200000;
	/**
	 * Shared by all sessions. Each new session takes the next value, so ids start at 1 and are
	 * never reused while the process runs.
	 */
	private static final AtomicLong ids = new AtomicLong();

	final Server server;
	final StatementCache statements = new StatementCache();
	private final Socket socket;
	private final DataInputStream in;
	private final BufferedOutputStream out;
	private String user;

	ServerSession(Server server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new BufferedOutputStream(socket.getOutputStream());
		// The sink wraps IOException because it cannot throw a checked exception. Writes land in
		// the BufferedOutputStream and reach the socket only when flush is called.
		this.session = new Session(socket, (b, off, len) -> {
			try {
				out.write(b, off, len);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// Kept as a string here and parsed back to a number when the handshake writes it as a
		// 4-byte field.
		session.setConnectionId(String.valueOf(ids.incrementAndGet()));
		this.settings = server.connectionSettings();
		// The two system databases are entered before the server's databases.
		databases.put(SystemDatabase.INFORMATION_SCHEMA, new DatabaseEntry(new SystemDatabase(SystemDatabase.INFORMATION_SCHEMA, this)));
		databases.put(SystemDatabase.MYSQL, new DatabaseEntry(new SystemDatabase(SystemDatabase.MYSQL, this)));
		for (String name : server.databaseNames())
			databases.put(name, new DatabaseEntry(name, server.databaseProperties(name)));
	}

	/** Handshake v10 and mysql_native_password check; false when the client is refused or leaves. */
	boolean login() throws IOException {
		// Every byte is in 33..126 (33 + 0..93), so the scramble never holds a zero byte that
		// would end a null-terminated field early.
		byte[] scramble = new byte[20];
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < scramble.length; i++)
			scramble[i] = (byte) (33 + random.nextInt(94));
		TokenWriter w = new TokenWriter();
		// Protocol version 10 of the handshake.
		w.writeByte(10);
		PacketIO.writeString(w, VERSION, StandardCharsets.US_ASCII);
		// The first 8 scramble bytes follow the connection id, then a zero filler byte.
		PacketIO.writeInt(w, Long.parseLong(getConnectionId()), 4);
		w.write(scramble, 0, 8);
		w.writeByte(0);
		// The capability flags are split in two 2-byte halves around the charset and status
		// fields. For example, the 0x200000 flag lands in the upper half as 0x20.
		PacketIO.writeInt(w, CAPABILITIES & 0xFFFF, 2);
		w.writeByte(getCharsetId());
		PacketIO.writeInt(w, OkPacket.SERVER_STATUS_AUTOCOMMIT, 2);
		PacketIO.writeInt(w, CAPABILITIES >>> 16, 2);
		// Auth data length: 20 scramble bytes plus the terminator. Ten reserved zero bytes come
		// next, then the remaining 12 scramble bytes and a 0.
		w.writeByte(21);
		w.write(new byte[10]);
		w.write(scramble, 8, 12);
		w.writeByte(0);
		PacketIO.writeString(w, PLUGIN, StandardCharsets.US_ASCII);
		// The handshake opens the exchange, so its sequence id is 0.
		session.setSequence(0);
		session.send(w.toByteArray());
		flush();

		byte[] packet = readPacket();
		if (packet == null)
			return false;
		TokenReader r = new TokenReader(packet);
		// Skips the 4-byte header. After the capabilities it skips max packet size (4), charset
		// (1) and 23 reserved bytes to reach the user name.
		r.readBytes(4);
		int capabilities = r.readInt();
		r.readBytes(4 + 1 + 23);
		user = PacketIO.readString(r, StandardCharsets.UTF_8, 1);
		byte[] token;
		// The auth data shape follows the client's flags: a length-encoded count with
		// PLUGIN_AUTH_LENENC_CLIENT_DATA, a one-byte count with SECURE_CONNECTION, otherwise a
		// null-terminated string.
		if ((capabilities & 0x200000) != 0)
			token = r.readBytes((int) PacketIO.readLength(r));
		else if ((capabilities & 0x8000) != 0)
			token = r.readBytes(r.readByte() & 0xFF);
		else
			token = PacketIO.readString(r, StandardCharsets.UTF_8, 1).getBytes(StandardCharsets.UTF_8);
		// The database and plugin fields are read only when their flag is set and bytes remain.
		// Otherwise they fall back to no database and the native plugin.
		String database = (capabilities & 0x8) != 0 && r.hasRemaining() ? PacketIO.readString(r, StandardCharsets.UTF_8, 1) : "";
		String plugin = (capabilities & 0x80000) != 0 && r.hasRemaining() ? PacketIO.readString(r, StandardCharsets.UTF_8, 1) : PLUGIN;
		// The next reply follows the client's sequence id. A client seq of 1 gives 2, and a signed
		// byte -1 (255) gives (−1 + 1) & 0xFF = 0.
		session.setSequence((packet[3] + 1) & 0xFF);
		// Auth switch request: 0xFE, the plugin name and the full 20-byte scramble. The client's
		// next packet body is then taken whole as the token.
		if (!plugin.equals(PLUGIN)) {
			TokenWriter s = new TokenWriter();
			s.writeByte(0xFE);
			PacketIO.writeString(s, PLUGIN, StandardCharsets.US_ASCII);
			s.write(scramble);
			s.writeByte(0);
			session.send(s.toByteArray());
			flush();
			packet = readPacket();
			if (packet == null)
				return false;
			token = java.util.Arrays.copyOfRange(packet, 4, packet.length);
			session.setSequence((packet[3] + 1) & 0xFF);
		}
		String password = server.password(user);
		// An unknown user (null password) is refused the same way as a wrong token.
		if (password == null || !MessageDigest.isEqual(token, scramble(password, scramble))) {
			String message = ErrorMessages.format("Access denied for user '{0}'@'{1}' (using password: {2})", user,
					socket.getInetAddress().getHostAddress(), token.length > 0 ? "YES" : "NO");
			session.send(ErrorResult.encode(SqlError.ACCESS_DENIED.withMessage(message)));
			flush();
			return false;
		}
		// The default database is checked only after authentication succeeds. An unknown name ends
		// the login with error 1049.
		if (!database.isEmpty()) {
			if (!databases.containsKey(database)) {
				session.send(ErrorResult.encode(new SqlError(1049, "42000", ErrorMessages.format("Unknown database '{0}'", database))));
				flush();
				return false;
			}
			setDefaultDatabase(databases.get(database).getName());
		}
		// The final OK reports autocommit status, matching the handshake's status field.
		session.send(new OkPacket(0, 0, 0, "").encode(OkPacket.SERVER_STATUS_AUTOCOMMIT));
		flush();
		return true;
	}

	/** The token a client sends for password: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))). */
	static byte[] scramble(String password, byte[] scramble) {
		// An empty password gives an empty token. So a user with an empty password passes only
		// when the client sends no auth data: isEqual(empty, empty) is true.
		if (password.isEmpty())
			return new byte[0];
		try {
			// digest resets the MessageDigest after each call, so one instance serves all three
			// hashes. update then digest gives SHA1(scramble + stage2).
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
			byte[] stage2 = sha1.digest(stage1);
			sha1.update(scramble);
			byte[] mask = sha1.digest(stage2);
			// Both digests are 20 bytes long. The XOR is done in place on stage1, which becomes
			// the token.
			for (int i = 0; i < stage1.length; i++)
				stage1[i] ^= mask[i];
			return stage1;
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every Java platform must supply SHA-1, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** The next client packet, header included (parts of a payload of 16 MB or more joined), or null at end of stream. */
	byte[] readPacket() throws IOException {
		ResultBuffer packet = new ResultBuffer();
		int length;
		do {
			byte[] header = new byte[4];
			try {
				in.readFully(header);
			} catch (EOFException e) {
				return null;
			}
			// The length is 3 little-endian bytes. For example, header bytes 05 00 00 give 5.
			length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16;
			// Only the first header is kept, so the returned header's length field describes the
			// first part alone, not the joined payload.
			if (packet.size() == 0)
				packet.write(header);
			byte[] payload = new byte[length];
			// An end of stream inside a payload throws EOFException. Only a missing header gives
			// null.
			in.readFully(payload);
			packet.write(payload);
		} while (length == 0xFFFFFF);
		return packet.toByteArray();
	}

	/** Notes the request being answered: replies follow its sequence id. */
	void track(byte[] packet) {
		// Works like the login steps: the reply's sequence id is the request's plus one, wrapping
		// at 256.
		session.setSequence((packet[3] + 1) & 0xFF);
		// The command code is the first payload byte. A packet with no payload records -1.
		session.command = packet.length > 4 ? packet[4] & 0xFF : -1;
	}

	void flush() throws IOException {
		out.flush();
	}

	void setDefaultDatabase(String name) {
		defaultDatabase = name;
	}

	String getUser() {
		return user;
	}

	Collection<String> getUsers() {
		return server.userNames();
	}

	@Override
	public void reportError(int code, String statement, String message) {
		// Logged at level 1, which Session prints at its default log level.
		session.log(1, getConnectionId(), statement + ": " + message);
	}
}

/*
 * Turns one client command packet into an object. parse reads the packet header, then a single
 * command byte, and then only the arguments that command carries: text, a byte, a short, a 32-bit
 * id, an offset or a raw payload. Any failure while reading becomes a PacketException. The
 * getters, nameOf and toString then report what was read; fields a command does not use keep their
 * defaults.
 */
package BellaNo;

import java.nio.charset.Charset;

public class CommandPacket extends Packet {

	/**
	 * Command byte codes, 0 to 28; parse and nameOf both switch on them.
	 */
	static final int COM_SLEEP = 0;
	private static final int COM_QUIT = 1;
	private static final int COM_INIT_DB = 2;
	private static final int COM_QUERY = 3;
	private static final int COM_FIELD_LIST = 4;
	private static final int COM_CREATE_DB = 5;
	private static final int COM_DROP_DB = 6;
	private static final int COM_REFRESH = 7;
	private static final int COM_SHUTDOWN = 8;
	private static final int COM_STATISTICS = 9;
	private static final int COM_PROCESS_INFO = 10;
	static final int COM_CONNECT = 11;
	private static final int COM_PROCESS_KILL = 12;
	private static final int COM_DEBUG = 13;
	static final int COM_PING = 14;
	static final int COM_TIME = 15;
	static final int COM_DELAYED_INSERT = 16;
	private static final int COM_CHANGE_USER = 17;
	private static final int COM_BINLOG_DUMP = 18;
	private static final int COM_TABLE_DUMP = 19;
	static final int COM_CONNECT_OUT = 20;
	private static final int COM_REGISTER_SLAVE = 21;
	private static final int COM_STMT_PREPARE = 22;
	private static final int COM_STMT_EXECUTE = 23;
	private static final int COM_STMT_SEND_LONG_DATA = 24;
	private static final int COM_STMT_CLOSE = 25;
	private static final int COM_STMT_RESET = 26;
	static final int COM_SET_OPTION = 27;
	private static final int COM_STMT_FETCH = 28;

	/**
	 * Stays -1 only if parse fails before reading the command byte; an unknown code is stored as
	 * read.
	 */
	private int command = -1;
	private String text = null;
	private String secondaryText = null;
	private byte byteArg = 0;
	private short shortArg = 0;
	private long longArg = 0;
	private long offset = 0;
	private byte[] payload = null;
	
	/**
	 * Private, so instances come only from parse.
	 */
	private CommandPacket() {
	}
	
	public static CommandPacket parse(byte[] array, Charset charset) throws PacketException {
		TokenReader reader = new TokenReader(array);
		try {
			CommandPacket command = new CommandPacket();
			// The header must be consumed first so that the next byte read is the command code.
			command.readHeader(reader);
			command.command = reader.readByte();
			switch (command.command) {
			case COM_INIT_DB:
			case COM_CREATE_DB:
			case COM_DROP_DB:
			case COM_STMT_PREPARE:
				command.text = PacketIO.readString(reader, charset);
				break;
				case COM_QUERY:
					command.text = PacketIO.readString(reader, charset);
					break;
            // An empty string is encoded into a scratch writer only to learn its encoded size,
            // which is passed as the third argument to readString for the table name; a second
            // string is read only if bytes remain.
            case COM_FIELD_LIST:
                {
                	TokenWriter writer = new TokenWriter();
                    PacketIO.writeString(writer, "", charset);
                    command.text = PacketIO.readString(reader, charset, writer.size());
                    if (reader.hasRemaining()) {
                    	command.secondaryText = PacketIO.readString(reader, charset);
                    }
                }
                break;
			// These commands carry no arguments, so nothing past the command byte is read; a code
			// matching no case is handled the same way.
			case COM_SLEEP:
			case COM_QUIT:
			case COM_STATISTICS:
			case COM_PROCESS_INFO:
			case COM_CONNECT:
			case COM_DEBUG:
			case COM_PING:
			case COM_TIME:
			case COM_DELAYED_INSERT:
			case COM_CHANGE_USER:
			case COM_BINLOG_DUMP:
			case COM_TABLE_DUMP:
			case COM_CONNECT_OUT:
			case COM_REGISTER_SLAVE:
				break;
			case COM_REFRESH:
			case COM_SHUTDOWN:
				command.byteArg = (byte)reader.readByte();
				break;
			// A four-byte unsigned value is kept in a long so that values above the int range stay
			// positive.
			case COM_PROCESS_KILL:
			case COM_STMT_CLOSE:
			case COM_STMT_RESET:
				command.longArg = PacketIO.readUInt32(reader);
				break;
			case COM_SET_OPTION:
				command.shortArg = (short)reader.readShort();
				break;
			// Fetch takes a statement id, then a four-byte value stored in offset.
			case COM_STMT_FETCH:
				command.longArg = PacketIO.readUInt32(reader);
				command.offset = reader.readInt();
				break;
			// After the statement id, every remaining byte is kept untouched as the payload.
			case COM_STMT_EXECUTE:
				command.longArg = PacketIO.readUInt32(reader);
				command.payload = reader.readBytes(reader.remaining());
				break;
			case COM_STMT_SEND_LONG_DATA:
				command.longArg = PacketIO.readUInt32(reader);
				// A two-byte value read before the trailing bytes, which become the payload.
				command.offset = reader.readShort();
				command.payload = reader.readBytes(reader.remaining());
				break;
			}
			return command;
		} catch (Exception ex) {
			throw new PacketException(1, "Cannot read the command packet.",ex);
		}
	}
	
	public int getCommand() {
		return command;
	}
	
	public String getCommandName() {
		return nameOf(command);
	}
	
	/**
	 * Returns an empty string for any code outside 0 to 28, for example -1.
	 */
	public static String nameOf(int command) {
		switch (command) {
		case COM_SLEEP:
			return "COM_SLEEP";
		case COM_QUIT:
			return "COM_QUIT";
		case COM_INIT_DB:
			return "COM_INIT_DB";
		case COM_QUERY:
			return "COM_QUERY";
		case COM_FIELD_LIST:
			return "COM_FIELD_LIST";
		case COM_CREATE_DB:
			return "COM_CREATE_DB";
		case COM_DROP_DB:
			return "COM_DROP_DB";
		case COM_REFRESH:
			return "COM_REFRESH";
		case COM_SHUTDOWN:
			return "COM_SHUTDOWN";
		case COM_STATISTICS:
			return "COM_STATISTICS";
		case COM_PROCESS_INFO:
			return "COM_PROCESS_INFO";
		case COM_CONNECT:
			return "COM_CONNECT";
		case COM_PROCESS_KILL:
			return "COM_PROCESS_KILL";
		case COM_DEBUG:
			return "COM_DEBUG";
		case COM_PING:
			return "COM_PING";
		case COM_TIME:
			return "COM_TIME";
		case COM_DELAYED_INSERT:
			return "COM_DELAYED_INSERT";
		case COM_CHANGE_USER:
			return "COM_CHANGE_USER";
		case COM_BINLOG_DUMP:
			return "COM_BINLOG_DUMP";
		case COM_TABLE_DUMP:
			return "COM_TABLE_DUMP";
		case COM_CONNECT_OUT:
			return "COM_CONNECT_OUT";
		case COM_REGISTER_SLAVE:
			return "COM_REGISTER_SLAVE";
		case COM_STMT_PREPARE:
			return "COM_STMT_PREPARE";
		case COM_STMT_EXECUTE:
			return "COM_STMT_EXECUTE";
		case COM_STMT_SEND_LONG_DATA:
			return "COM_STMT_SEND_LONG_DATA";
		case COM_STMT_CLOSE:
			return "COM_STMT_CLOSE";
		case COM_STMT_RESET:
			return "COM_STMT_RESET";
		case COM_SET_OPTION:
			return "COM_SET_OPTION";
		case COM_STMT_FETCH:
			return "COM_STMT_FETCH";
		}
		return "";
	}

	public String getText() {
		return this.text;
	}
	
	public byte[] getPayload() {
		return this.payload;
	}
	
	public long getLongArg() {
		return this.longArg;
	}

	/** The parameter id of COM_STMT_SEND_LONG_DATA, the row count of COM_STMT_FETCH. */
	public long getOffset() {
		return this.offset;
	}

	/**
	 * Text-bearing commands print a label and the text, with null shown as empty; every other
	 * command prints its name, which is empty for an unknown code.
	 */
	@Override
	public String toString() {
		switch (command) {
		case COM_INIT_DB:
			return "Database: " + (text == null ? "" : text);
		case COM_QUERY:
		case COM_STMT_PREPARE:
			return "SQL: " + (text == null ? "" : text);
		case COM_FIELD_LIST:
			return "Table: " + (text == null ? "" : text);
		case COM_CREATE_DB:
		case COM_DROP_DB:
			return "Database: " + (text == null ? "" : text);
		default:
			return getCommandName();
		}
	}
}

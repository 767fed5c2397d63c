/*
 * Writes one result set to the client in the MySQL wire layout, in this order: the column count,
 * one definition per column, EOF, the rows, and a final EOF. Rows are encoded as binary when the
 * session's command is 23, and as text otherwise. The final EOF tells the client whether another
 * result follows.
 */
package BellaNo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A result set reply: column count, column definitions, EOF, rows, EOF. Rows are binary when
 * answering COM_STMT_EXECUTE and text otherwise.
 */
final class ResultResponse extends CommandResponse {
	private final Session session;
	private final Context context;
	private final RowSetResponse rowSet;
	private final boolean moreResults;

	ResultResponse(Session session, Context context, RowSetResponse rowSet, boolean moreResults) {
		this.session = session;
		this.context = context;
		this.rowSet = rowSet;
		this.moreResults = moreResults;
	}

	@Override
	void send() throws Exception {
		ColumnInfo[] columns = rowSet.columns;
		// Command 23 is COM_STMT_EXECUTE, whose replies must use binary rows.
		boolean binary = session.command == 23;
		try {
			List<byte[]> rows = new ArrayList<byte[]>();
			// A result that is not streamed is read in full before any packet is sent, so an error
			// while reading it sends nothing.
			if (!rowSet.isStreaming())
				while (rowSet.rows.next())
					rows.add(binary ? binaryRow(columns) : textRow(columns));
			TokenWriter w = new TokenWriter();
			PacketIO.writeLength(w, columns.length);
			session.send(w.toByteArray());
			for (ColumnInfo c : columns)
				session.send(columnDefinition(c, false));
			session.send(OkPacket.eof(0, OkPacket.SERVER_STATUS_AUTOCOMMIT));
			for (byte[] row : rows)
				session.send(row);
			// Streamed rows are encoded and sent one by one, after the header has already gone
			// out.
			if (rowSet.isStreaming())
				while (rowSet.rows.next())
					session.send(binary ? binaryRow(columns) : textRow(columns));
			// When moreResults is true, this EOF's status tells the client another result follows.
			session.send(OkPacket.eof(0, OkPacket.status(moreResults)));
		} finally {
			// The rows are closed whether sending succeeds or fails.
			rowSet.rows.close();
		}
	}

	static byte[] columnDefinition(ColumnInfo c, boolean fieldList) {
		TokenWriter w = new TokenWriter();
		// The catalog is always "def". The table name is written twice, as table and original
		// table, and a null string becomes empty.
		for (String s : new String[] { "def", c.schema, c.table, c.table, c.label, c.name })
			PacketIO.writeLengthString(w, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
		// 0x0C is the byte length of the fixed fields that follow: charset 2, length 4, type 1,
		// flags 2, decimals 1 and filler 2.
		w.writeByte(0x0C);
		PacketIO.writeInt(w, c.charset, 2);
		PacketIO.writeInt(w, c.length, 4);
		w.writeByte(c.type);
		PacketIO.writeInt(w, c.flags, 2);
		w.writeByte(c.decimals);
		PacketIO.writeInt(w, 0, 2);
		// Only field-list replies add 0xFB, which marks an empty default value.
		if (fieldList)
			w.writeByte(0xFB);
		return w.toByteArray();
	}

	private byte[] textRow(ColumnInfo[] columns) throws Exception {
		TokenWriter w = new TokenWriter();
		for (int i = 0; i < columns.length; i++) {
			Object v = rowSet.rows.getValue(i, 0);
			// A null value is written as the single byte 0xFB instead of a length-prefixed string.
			if (v == null)
				w.writeByte(0xFB);
			else
				PacketIO.writeLengthString(w, v instanceof byte[] ? (byte[]) v : text(v).getBytes(context.getCharset()));
		}
		return w.toByteArray();
	}

	private static String text(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v ? "1" : "0";
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		if (v instanceof java.sql.Timestamp || v instanceof LocalDateTime)
			return v.toString().replace('T', ' ');
		return v.toString();
	}

	private byte[] binaryRow(ColumnInfo[] columns) throws Exception {
		TokenWriter w = new TokenWriter();
		// Each binary row opens with a 0x00 header byte.
		w.writeByte(0);
		// The null bitmap skips its first 2 bits, which gives (columns + 9) / 8 bytes. For
		// example, 7 columns need 2 bytes, and column 6 maps to bit 0 of byte 1.
		byte[] nulls = new byte[(columns.length + 9) / 8];
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = rowSet.rows.getValue(i, 0);
			if (values[i] == null)
				nulls[(i + 2) / 8] |= 1 << ((i + 2) % 8);
		}
		w.write(nulls);
		for (int i = 0; i < columns.length; i++)
			if (values[i] != null)
				writeBinary(w, columns[i].type, values[i]);
		return w.toByteArray();
	}

	private void writeBinary(TokenWriter w, int type, Object v) {
		switch (type) {
		case 1:
			// A Boolean becomes 1 or 0; any other value of this type is taken as a Number.
			w.writeByte(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue());
			return;
		case 2:
			PacketIO.writeInt(w, ((Number) v).intValue(), 2);
			return;
		case 3:
			PacketIO.writeInt(w, ((Number) v).intValue(), 4);
			return;
		case 8:
			PacketIO.writeInt(w, ((Number) v).longValue(), 8);
			return;
		case 4:
			PacketIO.writeInt(w, Float.floatToIntBits(((Number) v).floatValue()), 4);
			return;
		case 5:
			PacketIO.writeInt(w, Double.doubleToLongBits(((Number) v).doubleValue()), 8);
			return;
		case 10:
		case 12: {
			// Dates become midnight of their day, so every value here is written in the full
			// date-time form.
			LocalDateTime t = v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).toLocalDateTime()
					: v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
					: v instanceof LocalDate ? ((LocalDate) v).atStartOfDay() : (LocalDateTime) v;
			// 11 is the length byte: year 2, five one-byte fields, and 4 bytes of microseconds.
			w.writeByte(11);
			PacketIO.writeInt(w, t.getYear(), 2);
			for (int f : new int[] { t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond() })
				w.writeByte(f);
			PacketIO.writeInt(w, t.getNano() / 1000, 4);
			return;
		}
		case 11: {
			LocalTime t = v instanceof java.sql.Time ? ((java.sql.Time) v).toLocalTime() : (LocalTime) v;
			// 12 is the length byte, followed by sign 0 and a 4-byte day count of 0 before the
			// time fields.
			w.writeByte(12);
			w.writeByte(0);
			PacketIO.writeInt(w, 0, 4);
			for (int f : new int[] { t.getHour(), t.getMinute(), t.getSecond() })
				w.writeByte(f);
			PacketIO.writeInt(w, t.getNano() / 1000, 4);
			return;
		}
		default:
			// Other types are sent as length-prefixed strings, in the same way as in text rows.
			PacketIO.writeLengthString(w, v instanceof byte[] ? (byte[]) v : text(v).getBytes(context.getCharset()));
		}
	}
}

/*
 * Answers a field-list command by sending each column's definition packet in order, then an EOF
 * packet with autocommit status.
 */
package BellaNo;

/** COM_FIELD_LIST reply: the column definitions of a table, then EOF. */
final class ColumnListResponse extends CommandResponse {
	private final ColumnInfo[] columns;
	private Session session;

	ColumnListResponse(ColumnInfo[] columns) {
		this.columns = columns;
	}

	ColumnListResponse setSession(Session session) {
		this.session = session;
		return this;
	}

	@Override
	void send() {
		// setSession must be called before send, or the first session.send throws.
		for (ColumnInfo c : columns)
			session.send(ResultResponse.columnDefinition(c, true));
		session.send(OkPacket.eof(0, OkPacket.SERVER_STATUS_AUTOCOMMIT));
	}
}

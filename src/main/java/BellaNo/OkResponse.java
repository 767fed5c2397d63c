package BellaNo;

/** Sends an OK packet; moreResults says another result of the same query follows. */
final class OkResponse extends CommandResponse {
	private final Context context;
	private final OkPacket packet;
	private final boolean moreResults;

	OkResponse(Context context, OkPacket packet, boolean moreResults) {
		this.context = context;
		this.packet = packet;
		this.moreResults = moreResults;
	}

	@Override
	void send() {
		context.getSession().send(packet.encode(OkPacket.status(moreResults)));
	}
}

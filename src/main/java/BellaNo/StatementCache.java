package BellaNo;

import java.util.HashMap;
import java.util.Map;

/** One connection's prepared statements by id. */
final class StatementCache {
	private final Map<Long, CachedStatement> statements = new HashMap<Long, CachedStatement>();
	private long lastId;

	CachedStatement get(long id) {
		return statements.get(id);
	}

	/** Stores the statement under a new id and returns the id. */
	long add(CachedStatement statement) {
		statements.put(++lastId, statement);
		return lastId;
	}

	void remove(long id) {
		statements.remove(id);
	}
}

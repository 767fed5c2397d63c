package BellaNo;

/** Held by a ConnectionContext; its members come with the server's connection handling. */
class ConnectionPool {
}

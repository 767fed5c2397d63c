package BellaNo;

/** Takes the errors of failed requests. */
interface ErrorReporter {
	void reportError(int code, String statement, String message);
}

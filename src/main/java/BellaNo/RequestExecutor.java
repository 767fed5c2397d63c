/*
 * Runs one command packet through a Delegate that is created on first use and reused after. The
 * packet bytes are recorded with the session before running. Any exception is turned into an
 * ErrorResult with a general error, and the same error is also reported to the listener.
 */
package BellaNo;

class RequestExecutor extends BaseExecutor {
  private Delegate delegate;
  private final ErrorReporter reporter;

  public RequestExecutor(ServerSession endpoint, String statement, Options options, ErrorReporter reporter) {
    super(endpoint, statement, options);

    this.reporter = reporter;
  }

  @Override
  protected CommandResult execute(CommandPacket packet) {
    if (null == delegate)
      delegate = new Delegate(session, listener);

    // This runs outside the try block, so an exception thrown by track is not converted into an
    // ErrorResult.
    session.track(packet.getBytes());

    try {
      return delegate.execute(packet);
    } catch (RuntimeException e) {
      SqlError error = SqlError.GENERAL_ERROR.withMessage(Strings.errorMessage(e));

      listener.reportError(0, statement, Strings.errorMessage(e));

      return new ErrorResult(session, error);
    } catch (Exception e) {
      SqlError error = SqlError.GENERAL_ERROR.withMessage(Strings.errorMessage(e));

      listener.reportError(0, statement, error.getMessage());

      return new ErrorResult(session, error);
    }
  }
}

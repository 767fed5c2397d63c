package BellaNo;

/**
 * A ProgressListener handles updates to the progress of an operation.
 */
public interface ProgressListener {
  /** Notifies status of a running process. */
  void onProgress(int status);

  void notifyFlags(int callbackId, int state, boolean[] flags);

  void notifyConnection(int notificationType, String eventSource, String eventCode, long errorCode, String stackTrace, String detail, String argument);
}

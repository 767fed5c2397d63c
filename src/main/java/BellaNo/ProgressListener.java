package BellaNo;

/**
 * A ProgressListener handles updates to the progress of an operation.
 */
public interface ProgressListener {
  /** Notifies status of a running process. */
  void onProgress(int status);
}

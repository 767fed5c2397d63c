package BellaNo;

/**
 * A ProgressListener handles updates to the progress of an operation.
 */
public interface ProgressListener {
  /** Notifies status of a running process. */
  void onProgress(int status);

  void notifyFlags(int id, int id2, boolean[] flags);

  void notifyConnection(int id, String id2, String id3, long id4, String id5, String id6, String id7);
}

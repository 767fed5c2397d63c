package BellaNo;

/**
 * Events of an asynchronous upload or delete. Each transfer ends with exactly one of
 * onCompleted, onCancelled or onFailed; onError reports a failed attempt on the way.
 */
public interface TransferListener {
    void onStarted();

    void onCompleted();

    void onProgress();

    void onCancelled();

    void onError(Exception ex);

    void onFailed(Exception ex);
}

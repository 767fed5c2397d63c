/*
 * Receives a status code, or a failure with a code and message.
 */
package BellaNo;

interface StatusCallback {
    void onStatus(int status);
    void onFailure(int code, String message);
}

/*
 * Callback that receives an error as a numeric code and a message.
 */
package BellaNo;

public interface ErrorListener {
  void onError(int code, String message);
}

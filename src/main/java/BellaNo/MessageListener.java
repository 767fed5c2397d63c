/*
 * Callback that receives a message together with a numeric code.
 */
package BellaNo;

public interface MessageListener {
   void onMessage(int code, String message);
}

/*
 * Declares a single-method callback that receives an integer state and a text.
 */
package BellaNo;

public interface EventCallback {
	void onEvent(int state, String text);
}

/*
 * Result listener that also receives an int total and error strings.
 */
package BellaNo;

public interface ArrayResultListener extends ResultListener {

    void handleResult(int total, String[] errors);
}

/*
 * Contract for objects that can report whether they are ready and can be reset.
 */
package BellaNo;

public interface ReadyResettable {
    public boolean isReady();

    public void reset();
}

/*
 * Mutable holder for an integer state, an enabled flag and a closed flag, defaulting to state 0
 * and not closed; only enabled can be read back.
 */
package BellaNo;

class ToggleState {
   private int state;
   private boolean enabled;
   private boolean closed = false;

   public ToggleState(boolean enabled) {
      this(0, enabled);
   }

   public ToggleState(int state, boolean enabled) {
      this.state = state;
      this.enabled = enabled;
   }

   public void setState(int state) {
      this.state = state;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setClosed(boolean closed) {
      this.closed = closed;
   }
}

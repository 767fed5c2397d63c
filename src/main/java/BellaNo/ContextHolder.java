/*
 * Keeps the ExecutionContext passed to its constructor in a private field that has no accessor.
 */
package BellaNo;

public class ContextHolder {
	
	@SuppressWarnings("unused")
	private ExecutionContext context = null;
	
    public ContextHolder(ExecutionContext context) {
      this.context = context;
    }

}

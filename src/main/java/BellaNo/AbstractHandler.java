package BellaNo;

/**
 * Base of the handlers that belong to one module section.
 */
public abstract class AbstractHandler {
	protected final Object moduleSection;

	public AbstractHandler(Object moduleSection) {
		this.moduleSection = moduleSection;
	}
}

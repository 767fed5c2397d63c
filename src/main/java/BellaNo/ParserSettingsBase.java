package BellaNo;

/**
 * Base of the EDI parser settings: named settings come in through config.
 */
public class ParserSettingsBase extends ComponentBase {

    protected ParserSettingsBase(Object parent) {
        super(parent, null);
    }
}

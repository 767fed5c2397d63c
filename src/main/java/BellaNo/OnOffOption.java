package BellaNo;

/**
 * A named on/off option with an id and two base values; subclasses answer whether it is
 * applicable (isApplicable) and whether it is on (isOn).
 */
abstract class OnOffOption {
    protected final String name;
    protected final int id;
    protected final int base1;
    protected final int base2;

    protected OnOffOption(String name, int id, int base1, int base2) {
        this.name = name;
        this.id = id;
        this.base1 = base1;
        this.base2 = base2;
    }

    public abstract boolean isApplicable();

    public abstract boolean isOn();
}

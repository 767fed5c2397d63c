package BellaNo;

/**
 * A named on/off option with an id and two base values; subclasses answer whether it is
 * applicable (h) and whether it is on (g).
 */
abstract class ocb {
    protected final String name;
    protected final int id;
    protected final int base1;
    protected final int base2;

    protected ocb(String name, int id, int base1, int base2) {
        this.name = name;
        this.id = id;
        this.base1 = base1;
        this.base2 = base2;
    }

    public abstract boolean h();

    public abstract boolean g();
}

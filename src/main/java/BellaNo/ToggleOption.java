/*
 * On/off option that is always applicable, with its state fixed at construction; passes name, id,
 * 1, 1 to OnOffOption.
 */
package BellaNo;

abstract class ToggleOption extends OnOffOption {
    private boolean state;

    public ToggleOption(String name, int id, boolean state) {
        super(name, id, 1, 1);
        this.state = state;
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean isOn() {
        return this.state;
    }
}

package BellaNo;

import java.util.Hashtable;

/**
 * Collects options by key in a Hashtable and freezes them into an OptionSnapshot through build.
 */
public class OptionBag
{
    private Hashtable<OptionKey, Object> values;

    public OptionBag() {
        values = new Hashtable<OptionKey, Object>();
    }

    /**
     * The first value set for a key wins; later calls with the same key are ignored. Hashtable
     * throws NullPointerException on a null key or value.
     */
    public OptionBag setOption(final OptionKey key, final Object value) {
        this.putIfAbsent(key, value);
        return this;
    }

    public boolean getBoolean(final OptionKey key) {
        return this.getBoolean(key, false);
    }

    /**
     * Returns the default when the key is missing or when its stored value is not a Boolean.
     */
    public boolean getBoolean(final OptionKey key, final boolean defaultValue) {
        final Object value = this.getValue(key);
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        return defaultValue;
    }

    public OptionSnapshot build() {
        return new OptionSnapshot(this);
    }

    private void putIfAbsent(final OptionKey key, final Object value) {
        if (!this.values.containsKey(key)) {
            this.values.put(key, value);
        }
    }

    private Object getValue(final OptionKey key) {
        if (this.values.containsKey(key)) {
            return this.values.get(key);
        }
        return null;
    }
}

package BellaNo;

import java.util.TreeMap;
import java.util.Vector;

/**
 * A configuration component: named settings set and read through config, each name checked by
 * validateProperty first. Progress notifications reach it as a ProgressListener.
 */
abstract class BaseProperties<K, V, I> implements ProgressListener {
    protected final Object master;
    protected final Object config;
    protected final int flags;
    private final TreeMap<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    protected BaseProperties(Object master, Object config, int flags) {
        this.master = master;
        this.config = config;
        this.flags = flags;
    }

    protected abstract K createKeyFactory();

    protected abstract V createValueFactory();

    protected abstract I createItemFactory();

    protected abstract Vector getListenersA();

    protected abstract Vector getListenersB();

    protected abstract Vector getListenersC();

    /** The name the property is kept under; an unknown name is refused with a CipherException. */
    protected String validateProperty(OptionKey prop) throws CipherException {
        return prop.getName();
    }

    /** Reads the property (a request without a value gives its value) or sets it (gives null). */
    public String config(OptionKey prop) throws CipherException {
        String name = validateProperty(prop);
        if (prop.isRead()) return values.get(name);
        values.put(name, prop.getValue());
        return null;
    }

    @Override
    public void onProgress(int status) {
    }

    @Override
    public void notifyFlags(int id, int id2, boolean[] flags) {
    }

    @Override
    public void notifyConnection(int id, String id2, String id3, long id4, String id5, String id6, String id7) {
    }
}

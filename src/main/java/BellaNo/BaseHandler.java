package BellaNo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the transfer components: its settings ("Name=value" stores, "Name" reads back) and the
 * callback hooks subclasses relay. E, N and V are the entry, notification and event records.
 */
public abstract class BaseHandler<E, N, V> {
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    protected BaseHandler(Object callback, Object compression, int kind) {
    }

    protected abstract E createEntry();

    protected abstract N createNotification();

    protected abstract V createEvent();

    protected abstract Vector getEntries();

    protected abstract Vector getNotifications();

    protected abstract Vector getEvents();

    public String config(String setting) throws CipherException {
        return resolveProperty(new PropertyName(setting));
    }

    protected String resolveProperty(PropertyName name) throws CipherException {
        String key = name.getName().toLowerCase();
        if (name.isGet()) {
            String value = properties.get(key);
            return value == null ? "" : value;
        }
        properties.put(key, name.getValue());
        return "";
    }

    public void onCallback(int callbackId, int state, boolean[] cancel) {
    }

    public void onNotification(int type, String source, String code, long errorCode, String stackTrace, String detail, String argument) {
    }
}

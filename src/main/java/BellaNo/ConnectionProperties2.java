/*
 * Connection property set built on BaseProperties: it passes 0x7 to the base constructor, supplies
 * fresh key, value and item factories, and keeps three lazily recreated listener vectors.
 * Validation rejects config names for transfer acceleration, tokens and server-side encryption
 * before the base checks run. When the master object is a ProgressListener it becomes the sink,
 * and flag and connection notifications are forwarded to it; otherwise they are dropped.
 */
package BellaNo;

import java.util.Vector;

public class ConnectionProperties2
        extends BaseProperties<KeyFactory, ValueFactory, ItemFactory> {


    public ConnectionProperties2(Object master, Object config) {
        super(master, config, 0x7);

        // Field initializers, including sink = null, run after super returns and before this line,
        // so the sink is set only here.
        if (master instanceof ProgressListener)
            sink = (ProgressListener) master;
    }


    @Override
    protected KeyFactory createKeyFactory() {
        return new KeyFactory();
    }


    @Override
    protected ValueFactory createValueFactory() {
        return new ValueFactory();
    }


    @Override
    protected ItemFactory createItemFactory() {
        return new ItemFactory();
    }


    private Vector listenersA = new Vector();

    @Override
    protected Vector getListenersA() {
        // If this getter runs from the base constructor, the field initializer has not run yet, so
        // the null check lets it work; a vector created then is replaced when the initializer
        // runs.
        if (listenersA == null)
            listenersA = new Vector();
        return listenersA;
    }


    private Vector listenersB = new Vector();

    @Override
    protected Vector getListenersB() {
        if (listenersB == null)
            listenersB = new Vector();
        return listenersB;
    }


    private Vector listenersC = new Vector();

    @Override
    protected Vector getListenersC() {
        if (listenersC == null)
            listenersC = new Vector();
        return listenersC;
    }


    @Override
    protected String validateProperty(OptionKey prop)
            throws CipherException {
        // Any of these five names is reported as unknown with code 202, and the base validation is
        // never reached for them.
        if (prop.has("EnableTransferAcceleration") || prop.has("UseTransferAcceleration") || prop.has("ProductToken") ||
                prop.has("UserToken") || prop.has("UseServerSideEncryption"))
            throw new CipherException(202, "Unknown config property name \"" +
                    prop.getName() + "\".");
        return super.validateProperty(prop);
    }


    private ProgressListener sink = null;


    @Override
    public void notifyFlags(int id, int id2, boolean[] flags) {
        // Without a ProgressListener master the sink stays null and notifications are silently
        // ignored.
        if (sink != null)
            sink.notifyFlags(id, id2, flags);
    }


    @Override
    public void notifyConnection(int id, String id2, String id3, long id4, String id5, String id6,
                                 String id7) {
        if (sink != null)
            sink.notifyConnection(id, id2, id3, id4, id5, id6, id7);
    }
}

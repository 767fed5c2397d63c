/*
 * Abstract command handler: subclasses report which int ids they support and supply handling for
 * string ids and for a target with two flags.
 */
package BellaNo;

abstract class BaseCommandHandler extends AbstractHandler {
    public BaseCommandHandler(Object moduleSection) {
        super(moduleSection);
    }


    public abstract boolean isSupported(int id);


    public abstract void handleA(String id);


    public abstract void handleB(String id);


    public abstract void handleC(String id);


    public abstract void handleWithFlags(Target id, boolean id2, boolean id3);
}

/*
 * Parsed form of a KILL statement: an optional target keyword and the id to stop, both kept as
 * plain strings through setters.
 */
package BellaNo;

/** KILL [QUERY | CONNECTION] id */
public class KillStatement extends BaseStatement {
    private String target;
    private String id;

    public KillStatement(ParseContext context) {
        super(context);
    }

    /** QUERY, CONNECTION or null. */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Holds a party's key/value pairs in two parallel Vectors plus a role URI. addEntry and resize
 * change both lists together, so index i in keys pairs with index i in values. Index getters
 * return "" when the index is outside the lists, and setters then do nothing.
 */
package BellaNo;

import java.util.Vector;

/**
 * Information about a single party in a message (initiator or responder):
 * a list of key-value pairs plus the party's role URI.
 */
public class PartyInfo extends Message {
    private Vector keys = new Vector();
    private Vector values = new Vector();
    private String roleUri = "";

    public PartyInfo() {
    }

    /**
     * The role is a fixed namespace prefix followed by "initiator" or "responder", while the
     * no-argument constructor leaves it empty.
     */
    public PartyInfo(boolean pInitiator) {
        roleUri = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
        roleUri += (pInitiator ? "initiator" : "responder");
    }

    public String getFirstKey() {
        // Returns "" when no pairs exist.
        if (keys.size() > 0)
            return (String)keys.get(0);
        return "";
    }

    public void addEntry(String pKey, String pValue) {
        keys.add(pKey);
        values.add(pValue);
    }

    public String getFirstValue() {
        if (values.size() > 0)
            return (String)values.get(0);
        return "";
    }

    public String getRoleUri() {
        return roleUri;
    }

    public void setRoleUri(String roleUri) {
        this.roleUri = roleUri;
    }

    public int size() {
        return keys.size();
    }

    /**
     * Growing pads both lists with nulls, so getKey on a padded index returns null rather than "".
     * For example, resize(3) on one pair makes getKey(2) null.
     */
    public void resize(int nsz) {
        keys.setSize(nsz);
        values.setSize(nsz);
    }

    public String getKey(int i) {
        if (i >= 0 && i < keys.size())
            return (String)keys.get(i);
        return "";
    }
    
    public void setKey(int i, String nk) {
        if (i >= 0 && i < keys.size())
            keys.setElementAt(nk, i);
    }
    
    public String getValue(int i) {
        if (i >= 0 && i < values.size())
            return (String)values.get(i);
        return "";
    }
    
    public void setValue(int i, String nv) {
        if (i >= 0 && i < values.size())
            values.setElementAt(nv, i);
    }

    /**
     * Clears the pairs and the role, so a later getRoleUri returns "".
     */
    public void reset() {
        keys.clear();
        values.clear();
        roleUri = "";
    }
}

/*
 * Immutable value that identifies a message by name, one-byte type and sequence id; the default
 * has an empty name, type 0 and id 0. Equality and hash code use all three fields and accept a
 * null name, so instances can be used as hash map keys.
 */
package BellaNo;

public final class MessageIdentifier {
    public final String name;
    public final byte type;
    public final int seqId;

    public MessageIdentifier() {
        this("", (byte) 0, 0);
    }


    public MessageIdentifier(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqId = seqid;
    }


    @Override
    public String toString() {
        return "<TMessage name:'" + this.name + "' type: " + this.type + " seqid:" + this.seqId + ">";
    }


    @Override
    public int hashCode() {
        int result = 1;
        // A null name contributes 0, which matches equals, where two null names count as equal.
        result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = 31 * result + this.seqId;
        result = 31 * result + this.type;
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class is compared, so an instance is equal only to objects of this same class.
        if (getClass() != obj.getClass())
            return false;
        MessageIdentifier other = (MessageIdentifier) obj;
        if (this.name == null) {
            if (other.name != null)
                return false;
        } else if (!this.name.equals(other.name))
            return false;
        if (this.seqId != other.seqId)
            return false;
        if (this.type != other.type)
            return false;
        return true;
    }
}

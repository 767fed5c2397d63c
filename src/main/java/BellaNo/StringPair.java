/*
 * Message holding two strings that start empty; clear restores that state, and isComplete needs
 * both to pass Codec.isNotEmpty.
 */
package BellaNo;

public class StringPair extends Message {
    private String first = "";
    private String second = "";

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void clear() {
        this.first = "";
        this.second = "";
    }

    public boolean isComplete() {
        return (Codec.isNotEmpty(this.first)) && (Codec.isNotEmpty(this.second));
    }
}

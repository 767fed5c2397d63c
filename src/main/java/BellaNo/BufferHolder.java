/*
 * A Vector of strings whose removeAt deletes by position and reset empties it.
 */
package BellaNo;

import java.util.Vector;

/**
 * A list of texts.
 */
class BufferHolder extends Vector<String> {

    public void removeAt(int index) {
        remove(index);
    }

    public void reset() {
        clear();
    }
}

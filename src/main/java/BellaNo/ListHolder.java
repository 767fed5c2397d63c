package BellaNo;

import java.util.ArrayList;

/**
 * A list of pending items.
 */
class ListHolder extends ArrayList<Object> {
}

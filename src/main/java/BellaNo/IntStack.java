package BellaNo;

/**
 * Growable stack of primitive ints that starts with 16 slots.
 */
class IntStack {

    private int[] items;

    private int capacity;

    private int size;

    public IntStack() {
        items = new int[16];
        capacity = 16;
        size = 0;
    }

    public void clear() {
        size = 0;
    }

    public void push(int value) {
        // The array is doubled right after it fills, so there is always a free slot. The 16th push
        // grows it to 32. Calling pop or peek when empty throws ArrayIndexOutOfBoundsException.
        items[size++] = value;
        if (size == capacity) {
            capacity *= 2;
            int[] newitems = new int[capacity];
            System.arraycopy(items, 0, newitems, 0, size);
            items = newitems;
        }
    }

    public int pop() {
        return items[--size];
    }

    public int peek() {
        return items[size - 1];
    }

    public int count() {
        return size;
    }
}

package BellaNo;

class ChainList extends ChainNode {
    private ChainNode head;
    private ChainNode tail;
    private int size;

    @Override
    public int getChildCount() {
        return size;
    }

    public ChainNode getHead() {
        return this.head;
    }

    public ChainNode getTail() {
        return this.tail;
    }

    public int c() {
        return 0;
    }

    /**
     * Binds node to this list before inserting it after the current tail.
     */
    public void add(ChainNode node) {
        node.setOwner(this);
        relink(tail, node);
    }

    /**
     * Mode 1 replaces the contents with node alone and sets size to 1; any other mode appends
     * through add.
     */
    public void add(ChainNode node, int mode) {
        node.setOwner(this);
        if (mode == 1) {
            this.tail = node;
            this.head = node;
            size = 1;
        } else {
            add(node);
        }
    }

    private void relink(ChainNode left, ChainNode right) {
        // Counted before branching so both paths add exactly one.
        ++size;
        // Empty list or no left neighbour sends right to the front; otherwise it goes after left
        // and becomes tail when left.getNext() was null.
        if (head == null || tail == null || left == null) {
            prepend(right);
        } else {
            ChainNode nxt = left.getNext();
            left.setNext(right);
            right.setPrevious(left);
            right.setNext(nxt);
            if (nxt == null) {
                this.tail = right;
            }
        }
    }

    /**
     * Puts node at the front; on an empty list it is both head and tail.
     */
    private void prepend(ChainNode node) {
        ChainNode oldHead = this.head;
        if (oldHead == null) {
            this.tail = node;
            this.head = node;
            node.setPrevious(null);
            node.setNext(null);
        } else {
            node.setNext(oldHead);
            node.setPrevious(null);
            oldHead.setPrevious(node);
            this.head = node;
        }
    }
}

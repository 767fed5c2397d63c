package BellaNo;

class ChainList extends tj {
    private tj head;
    private tj tail;
    private int size;

    @Override
    public int g() {
        return size;
    }

    public tj getHead() {
        return this.head;
    }

    public tj getTail() {
        return this.tail;
    }

    public int c() {
        return 0;
    }

    /**
     * Binds node to this list before inserting it after the current tail.
     */
    public void add(tj node) {
        node.a(this);
        relink(tail, node);
    }

    /**
     * Mode 1 replaces the contents with node alone and sets size to 1; any other mode appends
     * through add.
     */
    public void add(tj node, int mode) {
        node.a(this);
        if (mode == 1) {
            this.tail = node;
            this.head = node;
            size = 1;
        } else {
            add(node);
        }
    }

    private void relink(tj left, tj right) {
        // Counted before branching so both paths add exactly one.
        ++size;
        // Empty list or no left neighbour sends right to the front; otherwise it goes after left
        // and becomes tail when left.j() was null.
        if (head == null || tail == null || left == null) {
            prepend(right);
        } else {
            tj nxt = left.j();
            left.b(right);
            right.c(left);
            right.b(nxt);
            if (nxt == null) {
                this.tail = right;
            }
        }
    }

    /**
     * Puts node at the front; on an empty list it is both head and tail.
     */
    private void prepend(tj node) {
        tj oldHead = this.head;
        if (oldHead == null) {
            this.tail = node;
            this.head = node;
            node.c(null);
            node.b(null);
        } else {
            node.b(oldHead);
            node.c(null);
            oldHead.c(node);
            this.head = node;
        }
    }
}

package BellaNo;

class ChainList extends tj {
    private tj head;
    private tj tail;
    private int size;

    @Override
    public int g() {
        return size;
    }

    public tj h() {
        return this.head;
    }

    public tj i() {
        return this.tail;
    }

    public int c() {
        return 0;
    }

    /**
     * Binds node to this list before inserting it after the current tail.
     */
    public void d(tj node) {
        node.a(this);
        relink(tail, node);
    }

    /**
     * Mode 1 replaces the contents with node alone and sets size to 1; any other mode appends
     * through d.
     */
    public void a(tj node, int mode) {
        node.a(this);
        if (mode == 1) {
            this.tail = node;
            this.head = node;
            size = 1;
        } else {
            d(node);
        }
    }

    private void relink(tj left, tj right) {
        // Counted before branching so both paths add exactly one.
        ++size;
        // Empty list or no left neighbour sends right to the front; otherwise it goes after left
        // and becomes tail when left.j() was null.
        if (head == null || tail == null || left == null) {
            append(right);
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
    private void append(tj node) {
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

package BellaNo;

/**
 * Node of a singly linked chain (ChainList). A node knows the chain that holds it, which is also
 * its context.
 */
class tj {
  private tj owner;
  private tj next;
  private tj previous;

  /** Number of nodes below this one; a plain node has none. */
  public int g() {
    return 0;
  }

  /** Binds this node to the chain that holds it. */
  public void a(tj owner) {
    this.owner = owner;
  }

  /** The next node, or null. */
  public tj j() {
    return next;
  }

  /** Sets the next node. */
  public void b(tj node) {
    next = node;
  }

  /** Sets the previous node. */
  public void c(tj node) {
    previous = node;
  }

  public String getValue() {
    return "";
  }

  public String getSuffix() {
    return "";
  }

  public int getTypeCode() {
    return 0;
  }

  public Descriptor getDescriptor() {
    return null;
  }

  /** The chain holding this node, or null. */
  public Object getContext() {
    return owner;
  }
}

package BellaNo;

/**
 * Node of a singly linked chain (ChainList). A node knows the chain that holds it, which is also
 * its context.
 */
class ChainNode {
  private ChainNode owner;
  private ChainNode next;
  private ChainNode previous;

  /** Number of nodes below this one; a plain node has none. */
  public int getChildCount() {
    return 0;
  }

  /** Binds this node to the chain that holds it. */
  public void setOwner(ChainNode owner) {
    this.owner = owner;
  }

  /** The next node, or null. */
  public ChainNode getNext() {
    return next;
  }

  /** Sets the next node. */
  public void setNext(ChainNode node) {
    next = node;
  }

  /** Sets the previous node. */
  public void setPrevious(ChainNode node) {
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

package BellaNo;

/**
 * A node context that can hand out the descriptor of its nodes.
 */
public interface DescriptorContext {
  Descriptor resolveDescriptor();
}

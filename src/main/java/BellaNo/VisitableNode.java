/*
 * Expression base for nodes that run their own visit against an execution context.
 */
package BellaNo;

public abstract class VisitableNode extends Expression implements Visitor{
  public abstract void visit(final ExecutionContext context) throws Exception;
  @Override
  protected void visitChild(Expression expression) {
  }
}

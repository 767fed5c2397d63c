/*
 * Stands for a command node that holds only a relation: visit passes the node back through
 * context.execute for the context's own handling, and it always reports the command node kind.
 */
package BellaNo;

public final class EmptyCommandNode extends VisitableNode {

    private final AbstractRelationNode relation;

    public EmptyCommandNode(AbstractRelationNode relation) {
        this.relation = relation;
    }

    @Override
    public void visit(ExecutionContext context) throws Exception {
        context.execute(this);
    }

    @Override
    public boolean W_() {
        return false;
    }


    public AbstractRelationNode getRelation() {
        return relation;
    }

    /**
     * The copy gets the same relation reference, not a copy of the relation.
     */
    @Override
    public Object clone() {
        EmptyCommandNode node = new EmptyCommandNode(getRelation());
        return node;
    }

    @Override
    public NodeKind getNodeKind() {
        return NodeKind.command();
    }


}

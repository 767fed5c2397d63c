package BellaNo;

/**
 * A pipeline step that carries a labelled vector; its name is the label.
 */
class VectorEntry extends PipelineStep {
    private final LabeledVector vector;
    private final boolean expanded;

    VectorEntry(LabeledVector vector, boolean expanded) {
        this.vector = vector;
        this.expanded = expanded;
    }

    @Override
    public String getName() {
        return vector.label;
    }
}

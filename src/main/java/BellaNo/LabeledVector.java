package BellaNo;

/**
 * An indexed vector under a label.
 */
class LabeledVector {
    final String label;
    final IndexedVector vector;

    LabeledVector(String label, IndexedVector vector) {
        this.label = label;
        this.vector = vector;
    }
}

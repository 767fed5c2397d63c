package BellaNo;

/**
 * A header that carries its kind.
 */
class TypedHeader {
    final int kind;

    TypedHeader(int kind) {
        this.kind = kind;
    }
}

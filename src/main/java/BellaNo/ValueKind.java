package BellaNo;

/**
 * Kinds of a MySQL binary JSON value.
 */
enum ValueKind {
  OBJECT, ARRAY, NULL, TRUE, FALSE, INT16, UINT16, INT32, UINT32, INT64, UINT64, DOUBLE, STRING, OPAQUE
}

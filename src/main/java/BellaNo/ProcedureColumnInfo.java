package BellaNo;

/** A parameter row of the procedure and function-column listings; the data sources here list none. */
public class ProcedureColumnInfo {
}

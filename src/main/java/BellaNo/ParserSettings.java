package BellaNo;

/**
 * Receives the validation problems the parser finds.
 */
public interface ParserSettings {
    void reportValidationProblem(int ordinalPosition, String xpath, int errCode, String message, String segmentId, String elementId,
           String value, int segmentPosition, int sourcePos, int lineNum);
}

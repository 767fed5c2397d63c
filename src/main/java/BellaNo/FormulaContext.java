package BellaNo;

/** What formula evaluation needs beside the row: the value converter. */
public class FormulaContext {
    private final Converter converter = new Converter();

    public Converter getConverter() {
        return converter;
    }
}

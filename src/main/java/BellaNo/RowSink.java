package BellaNo;

/**
 * Receives decrypted text by column and supplies the logger of the filter writing to it.
 */
public interface RowSink {

    /** A log target with a level: 1 info, 3 detail. */
    interface Logger extends MessageListener {
        int getLevel();
    }

    Logger getLogger();

    void writeValue(int column, String value);
}

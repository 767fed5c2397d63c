package BellaNo;

/**
 * A record a transfer component collects.
 */
public class EventRecord {
}

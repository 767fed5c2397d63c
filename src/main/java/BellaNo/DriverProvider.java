package BellaNo;

/**
 * A driver loader whose subclass names a fixed driver class.
 */
abstract class DriverProvider extends DriverLoader {
}

package BellaNo;

/**
 * Makes a struct's scheme.
 */
public interface SchemeFactory {
    <S extends Scheme> S getScheme();
}

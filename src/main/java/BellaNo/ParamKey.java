package BellaNo;

/** Key of a parameter triple. */
public class ParamKey {
}

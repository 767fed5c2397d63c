package BellaNo;

/** Value of a parameter triple. */
public class ParamValue {
}

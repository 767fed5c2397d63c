package BellaNo;

/** An argument of a function node; evaluating it yields its type. */
public abstract class Argument {
    public abstract TypePrecision evaluate(Context context) throws Exception;
}

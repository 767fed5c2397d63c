package BellaNo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/** Registry of the functions formulas can call, found by name in any letter case. */
public class FormulaEngine {
    private static final FormulaEngine DEFAULT = new FormulaEngine();

    private final Map<String, Function<List<Object>, Object>> functions = new HashMap<>();

    public FormulaEngine() {
        functions.put("GREATEST", args -> extreme(args, 1));
        functions.put("LEAST", args -> extreme(args, -1));
    }

    public static FormulaEngine getDefault() {
        return DEFAULT;
    }

    public Object call(String name, List<Object> args) throws Exception {
        Function<List<Object>, Object> f = functions.get(name.toUpperCase(Locale.ROOT));
        if (f == null) throw ErrorMessages.create("Formula", "Unknown function {0}.", new Object[] {name});
        return f.apply(args);
    }

    /** NULL when any argument is NULL; numbers compare by value, anything else as text. */
    private static Object extreme(List<Object> args, int sign) {
        Object best = null;
        for (Object a : args) {
            if (a == null) return null;
            if (best == null || sign * compare(a, best) > 0) best = a;
        }
        return best;
    }

    /** Numerically when one side is a number and the other reads as one, else as text. */
    static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            double x = Strings.toDouble(a.toString(), Double.NaN);
            double y = Strings.toDouble(b.toString(), Double.NaN);
            if (!Double.isNaN(x) && !Double.isNaN(y)) return Double.compare(x, y);
        }
        return a.toString().compareTo(b.toString());
    }
}

package BellaNo;

/** An operand slot of a node; copies are independent. */
public class Operand implements Cloneable {
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

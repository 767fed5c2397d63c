package BellaNo;

/** An entry of a select list; the entries are PipelineSteps. */
public abstract class SelectItem extends Expression {
}

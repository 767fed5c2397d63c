/*
 * Describes one result-set column as a TColumnDesc struct of four fields, where name, type and
 * position are marked required and the comment is not; the getters read fields back by position.
 */
package BellaNo;

/**
 * One column of a result-set schema: name, type, position and comment.
 */
public class ColumnDef extends NestedStruct {
    public ColumnDef() {
        super("TColumnDesc",
                new Field(1, "columnName", Kind.STRING, true),
                new Field(2, "typeDesc", Kind.struct(TypeDesc::new), true),
                new Field(3, "position", Kind.I32, true),
                new Field(4, "comment", Kind.STRING, false));
    }

    public String getName() {
        return (String) get(0);
    }

    public TypeDesc getType() {
        return (TypeDesc) get(1);
    }

    /**
     * Position 3 is the fourth declared field, id 4, the optional comment.
     */
    public String getDescription() {
        return (String) get(3);
    }
}

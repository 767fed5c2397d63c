/*
 * Parsed RENAME TABLE statement; the source name stays in the base statement and the target is
 * held in newName.
 */
package BellaNo;

/** RENAME TABLE name TO newName */
public class RenameStatement extends BaseStatement {
    private TableName newName;

    public RenameStatement(ParseContext context) {
        super(context);
    }

    public TableName getNewName() {
        return newName;
    }

    public void setNewName(TableName newName) {
        this.newName = newName;
    }
}

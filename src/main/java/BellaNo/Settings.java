package BellaNo;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A connection's settings by name, the connection options switched on, and the columns known for
 * the tables it reads (with their key flags).
 */
public class Settings {
    private final ConnectionProperties values = new ConnectionProperties();
    private final EnumSet<ConnectionOption> options = EnumSet.noneOf(ConnectionOption.class);
    private final Map<String, ColumnMeta> tables = new TreeMap<String, ColumnMeta>(String.CASE_INSENSITIVE_ORDER);

    public String getSetting(String name) {
        return values.getProperty(name);
    }

    /** The setting as a boolean ("true", "1", "yes", "on"), or def when it is unset. */
    public boolean getSetting(String name, boolean def) {
        return Strings.parseBoolean(getSetting(name), def);
    }

    public void setSetting(String name, String value) {
        values.set(name, value);
    }

    public boolean isEnabled(ConnectionOption option) {
        return options.contains(option);
    }

    public void enable(ConnectionOption option) {
        options.add(option);
    }

    /** Whether the "Disabled" setting turns the table metadata of these settings off. */
    public boolean isDisabled() {
        return getSetting("Disabled", false);
    }

    /** Records the columns of a table, by its name. */
    public void putColumns(String table, ColumnMeta columns) {
        tables.put(table, columns);
    }

    /** The known columns of each table a SELECT reads (its first source and joins), by table name. */
    public Hashtable<String, ColumnMeta> buildKeyColumns(BaseStatement statement) {
        Hashtable<String, ColumnMeta> result = new Hashtable<String, ColumnMeta>();
        if (!(statement instanceof SelectStatement)) return result;
        SelectStatement query = (SelectStatement) statement;
        addColumns(result, query.getFirstSource());
        for (JoinSpec join : query.getJoins()) addColumns(result, join.getSource());
        return result;
    }

    private void addColumns(Hashtable<String, ColumnMeta> result, TableRef ref) {
        if (ref == null || ref.getTable() == null) return;
        ColumnMeta columns = tables.get(ref.getTable().getName());
        if (columns != null) result.put(ref.getTable().getName(), columns);
    }
}

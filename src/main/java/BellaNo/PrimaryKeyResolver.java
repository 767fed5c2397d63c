package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Primary keys given by the PrimaryKeyIdentifiers setting instead of by the server. The setting
 * holds entries separated by ';', each "[[catalog.]schema.]table=col1,col2". Names may be quoted
 * with backticks, double quotes or brackets and match ignoring case. An entry without a catalog
 * or schema applies in every catalog or schema. A lookup without a catalog or schema uses the
 * default one given to the constructor. The table "*" gives the key of every table without an
 * entry of its own.
 */
public class PrimaryKeyResolver {
    private final String defaultCatalog;
    private final String defaultSchema;
    private final List<String[]> entries = new ArrayList<>();

    public PrimaryKeyResolver(String defaultCatalog, String defaultSchema) {
        this.defaultCatalog = defaultCatalog;
        this.defaultSchema = defaultSchema;
    }

    /** Adds the entries of spec; an entry without '=' or without columns is an error. */
    public void load(String spec) throws ColumnException {
        if (spec == null) {
            return;
        }
        for (String entry : spec.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int eq = entry.indexOf('=');
            List<String> columns = new ArrayList<>();
            if (eq > 0) {
                for (String col : entry.substring(eq + 1).split(",")) {
                    if (!col.trim().isEmpty()) {
                        columns.add(unquote(col.trim()));
                    }
                }
            }
            if (columns.isEmpty()) {
                throw new ColumnException("[PrimaryKeyResolver]", "Invalid PrimaryKeyIdentifiers entry: " + entry);
            }
            List<String> parts = splitName(entry.substring(0, eq).trim());
            if (parts.size() > 3) {
                throw new ColumnException("[PrimaryKeyResolver]", "Invalid PrimaryKeyIdentifiers entry: " + entry);
            }
            String table = parts.get(parts.size() - 1);
            String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : null;
            String catalog = parts.size() > 2 ? parts.get(0) : null;
            String[] row = new String[3 + columns.size()];
            row[0] = catalog;
            row[1] = schema;
            row[2] = table;
            for (int i = 0; i < columns.size(); i++) {
                row[3 + i] = columns.get(i);
            }
            entries.add(row);
        }
    }

    /** The key columns of the table, in the order given; empty when none is set. */
    public String[] getKeyColumns(String catalog, String schema, String table) {
        String cat = catalog == null ? defaultCatalog : unquote(catalog);
        String sch = schema == null ? defaultSchema : unquote(schema);
        String tab = table == null ? null : unquote(table);
        String[] wildcard = null;
        for (String[] row : entries) {
            if (!same(row[0], cat) || !same(row[1], sch)) {
                continue;
            }
            if (tab != null && tab.equalsIgnoreCase(row[2])) {
                return columnsOf(row);
            }
            if (wildcard == null && "*".equals(row[2])) {
                wildcard = row;
            }
        }
        return wildcard == null ? new String[0] : columnsOf(wildcard);
    }

    private static String[] columnsOf(String[] row) {
        String[] result = new String[row.length - 3];
        System.arraycopy(row, 3, result, 0, result.length);
        return result;
    }

    /** entryPart null (left out of the entry) matches any name. */
    private static boolean same(String entryPart, String name) {
        return entryPart == null || entryPart.equalsIgnoreCase(name);
    }

    /** Splits on dots outside quotes and unquotes each part. */
    private static List<String> splitName(String name) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        char close = 0;
        for (char c : name.toCharArray()) {
            if (close != 0) {
                if (c == close) {
                    close = 0;
                }
                part.append(c);
            } else if (c == '.') {
                parts.add(unquote(part.toString().trim()));
                part.setLength(0);
            } else {
                if (c == '`' || c == '"') {
                    close = c;
                } else if (c == '[') {
                    close = ']';
                }
                part.append(c);
            }
        }
        parts.add(unquote(part.toString().trim()));
        return parts;
    }

    private static String unquote(String s) {
        if (s.length() >= 2) {
            char first = s.charAt(0);
            char last = s.charAt(s.length() - 1);
            if ((first == '`' && last == '`') || (first == '"' && last == '"') || (first == '[' && last == ']')) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }
}

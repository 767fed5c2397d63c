package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import org.junit.jupiter.api.Test;

class WritersPagingTest {
    /** Hands out the pages it is given, one per fetch; a null page throws KeyNotFoundException. */
    static class ListPage extends Page {
        final LinkedList<List<ConnectionProperties>> pages = new LinkedList<>();
        List<ConnectionProperties> current;

        ListPage(String query) throws Exception {
            super(() -> {
                try {
                    return SqlStatement.parse(query);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        public void reset() {}
        public void close() {}
        public void setParameter(String parameter) {}
        public boolean hasMore() { return !pages.isEmpty(); }
        public String nextToken() { return null; }
        public List<ConnectionProperties> getRows() { return current; }
        public ColumnMeta getMetadata() { return null; }
        public Exception getLastError() { return null; }

        public List<ConnectionProperties> fetchRows() throws Exception {
            current = pages.poll();
            if (current == null) throw new KeyNotFoundException("404", "gone");
            return current;
        }
    }

    static List<ConnectionProperties> page(String column, int... ids) {
        List<ConnectionProperties> rows = new ArrayList<>();
        for (int id : ids) {
            ConnectionProperties row = new ConnectionProperties();
            row.put(column, String.valueOf(id));
            row.put("name", "n" + id);
            rows.add(row);
        }
        return rows;
    }

    static List<String> ids(List<ConnectionProperties> rows) {
        List<String> out = new ArrayList<>();
        for (ConnectionProperties row : rows) out.add(row.getValue(0));
        return out;
    }

    static DuplicateCheckPageProvider provider(Settings settings, ListPage secondary) throws Exception {
        ColumnMeta meta = new ColumnMeta();
        meta.add("id", true);
        meta.add("name", false);
        settings.putColumns("items", meta);
        return new DuplicateCheckPageProvider(settings, new ListPage("SELECT * FROM items"), secondary);
    }

    @Test
    void rowsRepeatedAcrossPageEdgesAreDropped() throws Exception {
        ListPage pages = new ListPage("SELECT * FROM items");
        pages.pages.add(page("id", 1, 2, 3, 4));
        pages.pages.add(page("id", 3, 4, 5));
        pages.pages.add(null);
        DuplicateCheckPageProvider provider = provider(new Settings(), pages);

        assertEquals(Arrays.asList("1", "2", "3", "4"), ids(provider.fetchRows()));
        // both adjacent repeats go, not only the first of them
        assertEquals(Arrays.asList("5"), ids(provider.fetchRows()));
        // a page the source no longer has is skipped and its error kept
        assertTrue(provider.fetchRows().isEmpty());
        assertTrue(provider.getLastError() instanceof KeyNotFoundException);
    }

    @Test
    void keyAliasIsTranslatedWhenTheSourceResolvesAliases() throws Exception {
        Settings settings = new Settings();
        settings.enable(ConnectionOption.SourceResolvesAliases);
        ListPage pages = new ListPage("SELECT kk AS id, name FROM items");
        pages.pages.add(page("kk", 1, 2));
        pages.pages.add(page("kk", 2, 3));
        DuplicateCheckPageProvider provider = provider(settings, pages);

        provider.fetchRows();
        assertEquals(Arrays.asList("3"), ids(provider.fetchRows()));
    }

    @Test
    void plainColumnListIsCheckedToo() throws Exception {
        ListPage pages = new ListPage("SELECT id, name FROM items");
        pages.pages.add(page("id", 1, 2));
        pages.pages.add(page("id", 2, 3));
        DuplicateCheckPageProvider provider = provider(new Settings(), pages);

        provider.fetchRows();
        assertEquals(Arrays.asList("3"), ids(provider.fetchRows()));
    }

    @Test
    void skippedMissingPageKeepsTheNextPagesRows() throws Exception {
        ListPage pages = new ListPage("SELECT * FROM items");
        pages.pages.add(null);
        pages.pages.add(page("id", 1, 2));
        assertEquals(Arrays.asList("1", "2"), ids(provider(new Settings(), pages).fetchRows()));
    }

    @Test
    void resetStartsPagingAfresh() throws Exception {
        ListPage pages = new ListPage("SELECT * FROM items");
        pages.pages.add(page("id", 1, 2));
        pages.pages.add(page("id", 1, 2));
        DuplicateCheckPageProvider provider = provider(new Settings(), pages);
        provider.fetchRows();
        provider.reset();
        assertEquals(Arrays.asList("1", "2"), ids(provider.fetchRows()));
    }

    @Test
    void compositeKeysWithCoincidingTextStayApart() throws Exception {
        Settings settings = new Settings();
        ColumnMeta meta = new ColumnMeta();
        meta.add("a", true);
        meta.add("b", true);
        settings.putColumns("items", meta);
        ListPage pages = new ListPage("SELECT * FROM items");
        List<ConnectionProperties> first = new ArrayList<>(), second = new ArrayList<>();
        String[][] keys = { { "1", "23" }, { "x", "" }, { "12", "3" }, { "", "x" } };
        for (int i = 0; i < keys.length; i++) {
            ConnectionProperties row = new ConnectionProperties();
            row.put("a", keys[i][0]);
            row.put("b", keys[i][1]);
            (i < 2 ? first : second).add(row);
        }
        pages.pages.add(first);
        pages.pages.add(second);
        DuplicateCheckPageProvider provider = new DuplicateCheckPageProvider(settings, new ListPage("SELECT * FROM items"), pages);
        provider.fetchRows();
        assertEquals(Arrays.asList("12", ""), ids(provider.fetchRows()));
    }
}

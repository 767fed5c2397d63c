package BellaNo;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** An in-memory destination reached through the JDBC data-source base, for the writer tests. */
final class WritersDb {
    private WritersDb() {
    }

    static BaseDialect open(String url) throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("URL", url);
        BaseDialect db = new BaseDialect(info);
        db.connect();
        return db;
    }

    static void exec(BaseDialect db, String... sql) throws Exception {
        try (Statement st = db.getConnection().createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    /** The rows of a query through the data source's own cursor. */
    static DbResultSet rows(BaseDialect db, String sql) throws Exception {
        return db.executeCursor(db.createCursor(new SqlCommand(SqlStatement.parse(sql), 1)), new ExecuteOptions(), 0);
    }

    /** Each row's columns joined with ":", in query order. */
    static List<String> read(BaseDialect db, String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (Statement st = db.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? ":" : "").append(rs.getString(i));
                out.add(sb.toString());
            }
        }
        return out;
    }
}

/*
 * Converts the server's Arrow result pages into column pages, while flagging the columns whose
 * timestamps carried a zone. Each constructor makes one flag array per schema column. It passes
 * that array to readArrow for the first page and keeps it as utcColumns. When there are further
 * pages, the fetcher is replaced by one that converts each page with the same array. getValueAt
 * then reads timestamps in unflagged columns as wall-clock times in the zone set by
 * setServerTimeZone, so that call has to come before values are read.
 */
package BellaNo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DateMilliVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.TimeStampVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;

/**
 * A server result whose timestamps are in the server's time zone (ServerTimeZone); they are
 * given back as instants in the JVM's zone. With cloud fetch a page may hold its rows as Arrow
 * IPC streams, inline (arrowBatches) or as files behind links (resultLinks, downloaded here and
 * read through Lz4FrameInputStream when they are LZ4-framed); these pages are turned into column
 * pages before the rows are read. Arrow timestamps that carry a zone are read in that zone, as the
 * rows without cloud fetch give them, and are not moved to the server's zone.
 */
public class TimeZoneResultSet extends MetadataResultSet {
    /**
     * One client is shared by every download of every result set.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /** The magic number an LZ4 frame starts with, little-endian. */
    private static final int LZ4_MAGIC = 0x184D2204;

    /**
     * With the default zone, getValueAt's conversion gives back the instant it read, except for
     * local times skipped or repeated at a daylight-saving change.
     */
    private ZoneId serverZone = ZoneId.systemDefault();
    /** Columns whose Arrow timestamps carried a zone: their text is already in that zone. */
    private final boolean[] utcColumns;

    public TimeZoneResultSet(SqlStatement statement, TableSchema schema, ResultPage page, TOperationHandle operation,
            HiveConnectionHandle session, int fetchSize, int maxRows, NameMapper names, DriverQueryContext settings,
            boolean arrowNative) throws Exception {
        // The flag array is created here and handed to the private constructor so it can reach
        // readArrow before super runs and still be stored afterwards; a field cannot be set before
        // the super call.
        this(statement, schema, new boolean[schema.getColumnsSize()], page, operation, session, fetchSize, maxRows, names, settings);
    }

    private TimeZoneResultSet(SqlStatement statement, TableSchema schema, boolean[] utc, ResultPage page,
            TOperationHandle operation, HiveConnectionHandle session, int fetchSize, int maxRows, NameMapper names,
            DriverQueryContext settings) throws Exception {
        super(statement, schema, readArrow(page, utc), operation, session, fetchSize, maxRows, names, settings);
        this.utcColumns = utc;
        // Only when the superclass set up a fetcher, it is replaced by one that runs each fetched
        // page through readArrow with the shared flags, so zones seen on later pages also affect
        // getValueAt; the replacement is then started on the operation.
        if (pageFetcher != null) {
            pageFetcher = new PageFetcher(fetchSize, maxRows, settings, session) {
                @Override
                public ResultPage nextPage(TOperationHandle handle) throws Exception {
                    return readArrow(super.nextPage(handle), utcColumns);
                }
            };
            pageFetcher.startFetching(operation);
        }
    }

    public TimeZoneResultSet(SqlStatement statement, TableSchema schema, ResultPage page, NameMapper names,
            DriverQueryContext settings, boolean arrowNative) throws Exception {
        this(statement, schema, new boolean[schema.getColumnsSize()], page, names, settings);
    }

    private TimeZoneResultSet(SqlStatement statement, TableSchema schema, boolean[] utc, ResultPage page, NameMapper names,
            DriverQueryContext settings) throws Exception {
        super(statement, schema, readArrow(page, utc), names, settings);
        this.utcColumns = utc;
    }

    public void setServerTimeZone(String zone) {
        // ZoneId.of throws for an unknown id; the zone applies to values read after the call.
        serverZone = ZoneId.of(zone);
    }

    @Override
    public Object getValueAt(int column, int length) throws Exception {
        Object value = super.getValueAt(column, length);
        // Example: with the JVM at UTC and a server zone of UTC+02:00, a timestamp reading 10:00
        // becomes the instant 08:00 UTC. Indexes outside the flag array count as unflagged.
        if (value instanceof Timestamp && !(column < utcColumns.length && utcColumns[column])) {
            return Timestamp.from(((Timestamp) value).toLocalDateTime().atZone(serverZone).toInstant());
        }
        return value;
    }

    /**
     * A page with Arrow data as a column page (values as the Thrift column lists carry them, dates,
     * timestamps and decimals as text); any other page as it is.
     */
    private static ResultPage readArrow(ResultPage page, boolean[] utc) throws Exception {
        // Pages with neither inline batches nor links pass through unchanged and leave the flags
        // untouched.
        if (page == null || (page.getArrowBatches() == null && page.getResultLinks() == null)) {
            return page;
        }
        List<List<Object>> values = new ArrayList<>();
        int[] kinds = new int[utc.length];
        for (int c = 0; c < utc.length; c++) {
            values.add(new ArrayList<>());
            // Kind 6 (text, as decimals, dates and timestamps are returned) is the default; a
            // column keeps it unless a value's Arrow type sets another, so an all-null column
            // stays text.
            kinds[c] = 6;
        }
        try (BufferAllocator allocator = new RootAllocator()) {
            if (page.getArrowBatches() != null) {
                for (SparkArrowBatch batch : page.getArrowBatches()) {
                    // Inline batches are read first and then the linked files, each in list order,
                    // so rows keep that order.
                    readStream(new ByteArrayInputStream(batch.getBatch()), allocator, values, kinds, utc);
                }
            }
            if (page.getResultLinks() != null) {
                for (ArrowResultLink link : page.getResultLinks()) {
                    readStream(download(link), allocator, values, kinds, utc);
                }
            }
        }
        int rows = values.isEmpty() ? 0 : values.get(0).size();
        List<PageField> columns = new ArrayList<>();
        for (int c = 0; c < values.size(); c++) {
            // One null bit per row, lowest bit first: 10 rows need (10+7)/8 = 2 bytes, and a null
            // in row 10 sets bit 2 of byte 1.
            byte[] nulls = new byte[(rows + 7) / 8];
            List<Object> list = values.get(c);
            for (int r = 0; r < rows; r++) {
                if (list.get(r) == null) {
                    nulls[r / 8] |= (byte) (1 << (r % 8));
                    // A null's slot gets a placeholder of its column's kind: an empty buffer for
                    // kind 7, "" for text, false for kind 0 and 0 for the rest; the bitmap marks
                    // it as null.
                    list.set(r, kinds[c] == 7 ? ByteBuffer.allocate(0) : kinds[c] == 6 ? "" : kinds[c] == 0 ? (Object) false : (Object) 0);
                }
            }
            columns.add(new PageField(kinds[c], list, nulls));
        }
        return new ResultPage(0, null, columns);
    }

    /** The file behind a link; an LZ4-framed file is read through the frame decoder. */
    private static InputStream download(ArrowResultLink link) throws Exception {
        HttpResponse<InputStream> response = HTTP.send(HttpRequest.newBuilder(URI.create(link.getFileLink())).GET().build(),
                HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != 200) {
            // The body is closed before throwing, so a failed download does not hold the
            // connection open.
            response.body().close();
            throw new ColumnException("[CloudFetch]", "Downloading the result file failed (HTTP " + response.statusCode() + ").");
        }
        InputStream in = new BufferedInputStream(response.body());
        // The four sniffed bytes are put back by reset, so whichever reader follows starts at the
        // first byte; a file shorter than four bytes reads as magic 0 and stays plain.
        in.mark(4);
        byte[] head = in.readNBytes(4);
        in.reset();
        // Assembled little-endian, with head[0] as the lowest byte.
        int magic = head.length < 4 ? 0 : (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
        return magic == LZ4_MAGIC ? new Lz4FrameInputStream(in) : in;
    }

    private static void readStream(InputStream in, BufferAllocator allocator, List<List<Object>> values, int[] kinds,
            boolean[] utc) throws Exception {
        // Both the stream and the reader are closed when reading ends or fails.
        try (in; ArrowStreamReader reader = new ArrowStreamReader(in, allocator)) {
            VectorSchemaRoot root = reader.getVectorSchemaRoot();
            while (reader.loadNextBatch()) {
                // Arrow vectors are matched to schema columns by position, c to c, for as many
                // columns as the schema has.
                for (int c = 0; c < values.size(); c++) {
                    FieldVector vector = root.getVector(c);
                    for (int r = 0; r < root.getRowCount(); r++) {
                        // Nulls are kept as null here and get their placeholders once every
                        // column's kind is known.
                        values.get(c).add(vector.isNull(r) ? null : value(vector, r, c, kinds, utc));
                    }
                }
            }
        }
    }

    /** One Arrow value in the form of the Thrift column list its type goes in (kinds[c]). */
    private static Object value(FieldVector vector, int row, int c, int[] kinds, boolean[] utc) {
        ArrowType type = vector.getField().getType();
        // Each non-null value sets its column's kind, so the last one seen decides it.
        switch (vector.getMinorType()) {
            case BIT:
                kinds[c] = 0;
                return vector.getObject(row);
            case TINYINT:
                kinds[c] = 1;
                return vector.getObject(row);
            case SMALLINT:
                kinds[c] = 2;
                return vector.getObject(row);
            case INT:
                kinds[c] = 3;
                return vector.getObject(row);
            case BIGINT:
                kinds[c] = 4;
                return vector.getObject(row);
            case FLOAT4:
            case FLOAT8:
                kinds[c] = 5;
                // FLOAT4 and FLOAT8 both become double, sharing kind 5.
                return ((Number) vector.getObject(row)).doubleValue();
            case VARBINARY:
            case LARGEVARBINARY:
            case FIXEDSIZEBINARY:
                kinds[c] = 7;
                return ByteBuffer.wrap((byte[]) vector.getObject(row));
            case DECIMAL:
            case DECIMAL256:
                // toPlainString avoids exponent notation: a value printed as 1E+3 becomes "1000".
                return ((BigDecimal) vector.getObject(row)).toPlainString();
            case DATEDAY:
                // The vector holds days since the epoch, turned into yyyy-MM-dd text.
                return LocalDate.ofEpochDay(((DateDayVector) vector).get(row)).toString();
            case DATEMILLI:
                return ((DateMilliVector) vector).getObject(row).toLocalDate().toString();
            default:
                if (type instanceof ArrowType.Timestamp) {
                    ArrowType.Timestamp ts = (ArrowType.Timestamp) type;
                    long v = ((TimeStampVector) vector).get(row);
                    TimeUnit unit = ts.getUnit();
                    // Values per second for the unit; NANOSECOND falls to the last case.
                    long perSecond = unit == TimeUnit.SECOND ? 1 : unit == TimeUnit.MILLISECOND ? 1000 : unit == TimeUnit.MICROSECOND ? 1000000 : 1000000000;
                    // floorDiv and floorMod keep values before the epoch right: v = -1500 in
                    // milliseconds gives second -2 plus 500000000 ns.
                    Instant instant = Instant.ofEpochSecond(Math.floorDiv(v, perSecond), Math.floorMod(v, perSecond) * (1000000000 / perSecond));
                    utc[c] = ts.getTimezone() != null;
                    // A zone-less value is formatted at UTC, so its text shows the stored wall
                    // clock unchanged; a zoned one is shown in its own zone, e.g. 0 with "+02:00"
                    // reads 02:00.
                    return Timestamp.valueOf(LocalDateTime.ofInstant(instant, utc[c] ? ZoneId.of(ts.getTimezone()) : ZoneOffset.UTC)).toString();
                }
                // Any other type is returned as the text of its Arrow object, under the default
                // text kind.
                return String.valueOf(vector.getObject(row));
        }
    }
}

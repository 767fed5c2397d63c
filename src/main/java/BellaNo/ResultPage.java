package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of result rows (TRowSet): row by row in rows (older protocols), or column by column in
 * columns (PageField items), or with cloud fetch as Arrow streams (arrowBatches, resultLinks).
 */
public class ResultPage extends NestedStruct {
    public ResultPage() {
        super("TRowSet",
                new Field(1, "startRowOffset", Kind.I64, true),
                new Field(2, "rows", Kind.list(Kind.struct(Row::new)), true),
                new Field(3, "columns", Kind.list(Kind.struct(PageField::new)), false),
                new Field(1281, "arrowBatches", Kind.list(Kind.struct(SparkArrowBatch::new)), false),
                new Field(1282, "resultLinks", Kind.list(Kind.struct(ArrowResultLink::new)), false));
    }

    public ResultPage(long startRowOffset, List<Row> rows, List<PageField> columns) {
        this();
        set(0, startRowOffset);
        set(1, rows == null ? new ArrayList<>() : rows);
        set(2, columns);
    }

    public int getColumnsSize() {
        return getColumns() == null ? 0 : getColumns().size();
    }

    public List<PageField> getColumns() {
        return (List<PageField>) get(2);
    }

    public List<Row> getRows() {
        return (List<Row>) get(1);
    }

    /** Arrow IPC streams sent inline (cloud fetch); null when the rows come as rows or columns. */
    public List<SparkArrowBatch> getArrowBatches() {
        return (List<SparkArrowBatch>) get(3);
    }

    /** Links to Arrow IPC stream files to download (cloud fetch). */
    public List<ArrowResultLink> getResultLinks() {
        return (List<ArrowResultLink>) get(4);
    }

    public void clear() {
        set(1, new ArrayList<>());
        set(2, null);
    }

    /** One row: its values in column order. */
    public static class Row extends NestedStruct {
        public Row() {
            super("TRow", new Field(1, "colVals", Kind.list(Kind.struct(Cell::new)), true));
        }

        public Row(List<Cell> values) {
            this();
            set(0, values);
        }

        public List<Cell> getValues() {
            return (List<Cell>) get(0);
        }
    }

    /** One value of a row: exactly one of the typed holders is set; a holder without value is NULL. */
    public static class Cell extends NestedStruct {
        public Cell() {
            super("TColumnValue",
                    new Field(1, "boolVal", Kind.struct(() -> new Scalar(Kind.BOOL)), false),
                    new Field(2, "byteVal", Kind.struct(() -> new Scalar(Kind.BYTE)), false),
                    new Field(3, "i16Val", Kind.struct(() -> new Scalar(Kind.I16)), false),
                    new Field(4, "i32Val", Kind.struct(() -> new Scalar(Kind.I32)), false),
                    new Field(5, "i64Val", Kind.struct(() -> new Scalar(Kind.I64)), false),
                    new Field(6, "doubleVal", Kind.struct(() -> new Scalar(Kind.DOUBLE)), false),
                    new Field(7, "stringVal", Kind.struct(() -> new Scalar(Kind.STRING)), false));
        }

        /** kind is the 0-based holder: 0 bool, 1 byte, 2 i16, 3 i32, 4 i64, 5 double, 6 string. */
        public Cell(int kind, Object value) {
            this();
            Kind[] kinds = {Kind.BOOL, Kind.BYTE, Kind.I16, Kind.I32, Kind.I64, Kind.DOUBLE, Kind.STRING};
            set(kind, new Scalar(kinds[kind]).set(0, value));
        }

        /** The value of whichever holder is set; null for NULL. */
        public Object getValue() {
            for (int i = 0; i < 7; i++) {
                if (get(i) != null) {
                    return ((Scalar) get(i)).get(0);
                }
            }
            return null;
        }
    }

    /** A typed holder of one optional value. */
    static class Scalar extends NestedStruct {
        Scalar(Kind kind) {
            super("TValue", new Field(1, "value", kind, false));
        }
    }
}

/*
 * Turns a java.sql.Date or TickDateTime into text using the column's format, or yyyy-MM-dd when
 * none is set, and the column's locale.
 */
package BellaNo;

import java.sql.Date;

class DateValueCaster implements ValueCaster {

    @Override
    public Object cast(Object value, WriteOptions column) throws Exception {
        if (value == null) {
            return null;
        }
        String dateFormat = "yyyy-MM-dd";
        if (!Strings.isNullOrEmpty(column.format)) {
            dateFormat = column.format;
        }
        if (value instanceof Date) {
            return new TickDateTime((Date) value).format(dateFormat, column.locale);
        }
        if (value instanceof TickDateTime) {
            return ((TickDateTime) value).format(dateFormat, column.locale);
        }
        // Null returns null, but any other non-Date, non-TickDateTime value, such as a String,
        // raises ColumnException.
        throw new ColumnException("DateValueCast", 
            "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
    }
}

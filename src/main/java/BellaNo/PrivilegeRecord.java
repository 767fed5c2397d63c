package BellaNo;

import java.util.LinkedHashMap;

/** A mysql.user row: column name to value, in column order. */
final class PrivilegeRecord extends LinkedHashMap<String, Object> {
}

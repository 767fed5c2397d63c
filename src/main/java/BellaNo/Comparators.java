/*
 * Static helpers that order values of mixed kinds, format and copy byte buffers, and hash
 * primitive numbers. compareValues dispatches on the first value's type. Lists, sets and maps
 * compare by size first, then element by element through the shared StableComparator, which sorts
 * nulls first and recurses into nested containers. Sets and maps are first copied into a TreeSet
 * or TreeMap ordered by that comparator, so their contents are walked in sorted order rather than
 * iteration order. The ByteBuffer helpers work on the remaining bytes between position and limit
 * and leave the caller's position where it was.
 */
package BellaNo;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Comparators {
    /**
     * Comparable is tested first, so strings and numbers go straight to compareTo. The second
     * value is cast to the first one's kind, so mixed kinds throw ClassCastException. A null first
     * value matches no branch and fails at getClass with NullPointerException.
     */
    public static int compareValues(Object value1, Object value2) {
        if(value1 instanceof Comparable) {
            return compareComparables((Comparable)value1, (Comparable)value2);
        } else if(value1 instanceof List) {
            return compareLists((List)value1, (List)value2);
        } else if(value1 instanceof Set) {
            return compareSets((Set)value1, (Set)value2);
        } else if(value1 instanceof Map) {
            return compareMaps((Map)value1, (Map)value2);
        } else if(value1 instanceof byte[]) {
            return compareByteArrays((byte[])value1, (byte[])value2);
        } else {
            throw new IllegalArgumentException("Cannot compare objects of type "+value1.getClass());
        }
    }
    
    public static int compareBooleans(boolean x, boolean y) {
        // Boolean order puts false before true, so compareBooleans(false, true) is -1.
        return Boolean.valueOf(x).compareTo(y);
    }

    public static int compareBytes(byte x, byte y) {
        if(x < y) {
            return -1;
        } else if(y < x) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int compareShorts(short x, short y) {
        if(x < y) {
            return -1;
        } else if(y < x) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int compareInts(int x, int y) {
        if(x < y) {
            return -1;
        } else if(y < x) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int compareLongs(long x, long y) {
        if(x < y) {
            return -1;
        } else if(y < x) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * NaN fails both tests against any value, so it compares equal to everything; 0.0 and -0.0
     * also compare equal.
     */
    public static int compareDoubles(double x, double y) {
        if(x < y) {
            return -1;
        } else if(y < x) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int compareStrings(String x, String y) {
        return x.compareTo(y);
    }

    /**
     * The shorter array sorts first whatever its contents, so {5} comes before {1, 2}. Arrays of
     * equal length compare byte by byte as signed values, so 0x80 (-128) sorts before 0x01.
     */
    public static int compareByteArrays(byte[] a, byte[] b) {
        int comp = compareInts(a.length, b.length);
        if(comp!=0) {
            return comp;
        }
        for(int i=0; i<a.length; i++) {
            int difComp = compareBytes(a[i], b[i]);
            if(difComp!=0) {
                return difComp;
            }
        }
        return 0;
    }

    public static int compareComparables(Comparable x, Comparable y) {
        return x.compareTo(y);
    }

    /**
     * Example: [1, 2] against [1, 3] has equal sizes and an equal first element, then 2 against 3
     * returns -1.
     */
    public static int compareLists(List x, List y) {
        int comp = compareInts(x.size(), y.size());
        if(comp!=0) {
            return comp;
        } else {
            for(int i=0; i<x.size(); i++) {
                int elComp = comparator.compare(x.get(i), y.get(i));
                if(elComp!=0) {
                    return elComp;
                }
            }
            return 0;
        }
    }

    /**
     * Equal-sized sets are sorted by the shared comparator before pairing, so {3, 1} and {1, 3}
     * walk as 1, 3 on both sides and compare equal.
     */
    public static int compareSets(Set x, Set y) {
        int comp = compareInts(x.size(), y.size());
        if(comp!=0) {
            return comp;
        } else {
            SortedSet sorted1 = new TreeSet(comparator);
            sorted1.addAll(x);
            SortedSet sorted2 = new TreeSet(comparator);
            sorted2.addAll(y);
            Iterator i1 = sorted1.iterator();
            Iterator i2 = sorted2.iterator();
            while(i1.hasNext() && i2.hasNext()) {
                int elComp = comparator.compare(i1.next(), i2.next());
                if(elComp!=0) {
                    return elComp;
                }
            }
            return 0;
        }
    }

    /**
     * Entries are paired in sorted key order; a key difference decides before the values are
     * looked at, and values are compared only for equal keys.
     */
    public static int compareMaps(Map x, Map y) {
        int comp = compareInts(x.size(), y.size());
        if(comp!=0) {
            return comp;
        } else {
            SortedMap sorted1 = new TreeMap(comparator);
            sorted1.putAll(x);
            Iterator i1 = sorted1.entrySet().iterator();
            SortedMap sorted2 = new TreeMap(comparator);
            sorted2.putAll(y);
            Iterator i2 = sorted2.entrySet().iterator();

            while(i1.hasNext() && i2.hasNext()) {
                Map.Entry e1 = (Map.Entry) i1.next();
                Map.Entry e2 = (Map.Entry) i2.next();
                int keyComp = comparator.compare(e1.getKey(), e2.getKey());
                if(keyComp!=0) {
                    return keyComp;
                } else {
                    int valComp = comparator.compare(e1.getValue(), e2.getValue());
                    if(valComp!=0) {
                        return valComp;
                    }
                }
            }
            return 0;
        }
    }

    // appends a list of byte buffers to sb
    public static void appendByteBuffers(Collection<ByteBuffer> l, StringBuilder sb) {
        Iterator<ByteBuffer> iter = l.iterator();

        // An empty collection appends "[]"; otherwise buffers are separated by ", ", for example
        // "[0A 0B, FF]".
        if(!iter.hasNext()) {
            sb.append("[]");
            return;
        }

        sb.append("[");
        while(true) {
            ByteBuffer e = iter.next();
            appendByteBuffer(e, sb);
            if(!iter.hasNext()) {
                sb.append("]");
                return;
            }
            sb.append(", ");
        }
    }

    // appends up to 128 bytes of a byte buffer to sb as hex
    public static void appendByteBuffer(ByteBuffer bb, StringBuilder sb) {
        // array() exists only on array-backed, writable buffers; for a direct or read-only buffer
        // it throws.
        byte[] bytes = bb.array();
        int arrayOffset = bb.arrayOffset();
        int start = arrayOffset + bb.position();
        int end = arrayOffset + bb.limit();
        // Only the remaining bytes are printed, at most 128. A buffer with 200 remaining bytes
        // prints 128 hex pairs followed by "...".
        int cap = end-start;
        if(cap>128) {
            cap = 128;
        }
        for(int i=start; i<start+cap; i++) {
            if(i>start) {
                sb.append(" ");
            }
            byte b = bytes[i];
            // toHex always gives two digits: 0x0A prints as "0A" and -1 prints as "FF".
            sb.append(toHex(b));
        }
        if(end!=start+cap) {
            sb.append("...");
        }
    }

    // Given a byte, returns a two character String that represents it in hexadecimal
    public static String toHex(byte b) {
        // setting bit 8 always gives three hex digits; the first one is then dropped
        return Integer.toHexString((b | 0x100) & 0x1FF).toUpperCase().substring(1);
    }

    // determine if a ByteBuffer is backed by an array without having to copy contents
    public static boolean hasFullArray(ByteBuffer bb) {
        // All four tests together mean array() holds exactly the buffer's content. A buffer whose
        // position has moved to 1 fails, and so does a slice with a non-zero array offset.
        return (bb.hasArray() &&
                bb.position() == 0 &&
                bb.arrayOffset() == 0 &&
                bb.remaining() == bb.capacity());
    }

    // return a ByteBuffer's contents as a complete byte array.  Will return the actual array if possible, or will create a new one
    public static byte[] toByteArray(ByteBuffer bb) {
        // On this path the returned array is the buffer's own backing array, so writes to it show
        // up in the buffer.
        if(hasFullArray(bb)) {
            return bb.array();
        } else {
            // bb's position is left unchanged.
            byte[] bytes = new byte[bb.remaining()];
            copyTo(bb, bytes, 0);
            return bytes;
        }
    }

    // copy a ByteBuffer's contents into a byte array, offset from index, and return number of bytes read
    public static int copyTo(ByteBuffer bb, byte[] buffer, int offset) {
        // The destination needs room for offset plus remaining bytes, or the copy throws
        // IndexOutOfBoundsException. Reading through duplicate() leaves the source position
        // unmoved for buffers that have no array.
        int numBytes = bb.remaining();
        if (bb.hasArray()) {
            System.arraycopy(bb.array(), bb.arrayOffset() + bb.position(), buffer, offset, numBytes);
        } else {
            bb.duplicate().get(buffer, offset, numBytes);
        }
        return numBytes;
    }

    // convert a bytebuffer to an array-backed bytebuffer if necessary
    public static ByteBuffer asArrayBuffer(ByteBuffer bb) {
        // Null gives null, and a buffer that passes hasFullArray is returned as the same object.
        // Any other buffer is wrapped around a fresh copy of its remaining bytes.
        if (bb == null) {
            return null;
        } else if (hasFullArray(bb)) {
            return bb;
        } else {
            return ByteBuffer.wrap(toByteArray(bb));
        }
    }

    // return a new array-backed copy of the ByteBuffer's remaining bytes
    public static ByteBuffer copyBuffer(ByteBuffer bb) {
        if (bb == null) {
            return null;
        } else {
            // Unlike asArrayBuffer, this always allocates a new array. The copy starts at position
            // 0 with a limit equal to the source's remaining count.
            ByteBuffer copy = ByteBuffer.wrap(new byte[bb.remaining()]);
            if (bb.hasArray()) {
                System.arraycopy(bb.array(), bb.arrayOffset() + bb.position(), copy.array(), 0,
                        bb.remaining());
            } else {
                // slice() starts at the source position, so get reads exactly the remaining bytes
                // without moving bb.
                bb.slice().get(copy.array());
            }
            return copy;
        }
    }

    public static int hashLong(long x) {
        // Multiplies the high 32 bits by 127 and adds the low 32 bits, with int overflow wrapping.
        // For example, 1L << 32 hashes to 1 * 127 + 0 = 127.
        return ((int)(x >>> 32)) * 127 + (int)x;
    }
    
    public static int hashDouble(double x) {
        // Raw bits are used, so 0.0 and -0.0 hash differently, and so do NaNs with different bit
        // patterns.
        return hashLong(Double.doubleToRawLongBits(x));
    }
    
    /**
     * A single shared instance orders nested elements and the TreeSet and TreeMap copies; it holds
     * no state.
     */
    private static final Comparator comparator = new StableComparator();

    static class StableComparator implements Serializable, Comparator {
        private StableComparator() {
        }

        @Override
        public int compare(Object x, Object y) {
            // Null sorts before any non-null value. Non-null values dispatch on x's kind and cast
            // y to match, with Comparable tried last.
            if(x==null && y==null) {
                return 0;
            } else if(x==null) {
                return -1;
            } else if(y==null) {
                return 1;
            } else {
                if(x instanceof List) {
                    return compareLists((List)x, (List)y);
                } else if(x instanceof Set) {
                    return compareSets((Set)x, (Set)y);
                } else if(x instanceof Map) {
                    return compareMaps((Map)x, (Map)y);
                } else if(x instanceof byte[]) {
                    return compareByteArrays((byte[])x, (byte[])y);
                } else {
                    return compareComparables((Comparable)x, (Comparable)y);
                }
            }
        }
    }
}

/*
 * Exercises small container and helper types: a doubly linked node list, int and short stacks, and
 * a ChainList whose NamedValueInfo children get a descriptor through a DescriptorContext. It also
 * covers regex matchers built with an option argument, a case-insensitive EntryRegistry, and
 * MessageIdentifier equality and text. Each test builds its objects fresh, so no state is shared
 * between tests.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class FormatsCollectionsTest {

    @Test
    void linkedNodeList() {
        // insertBefore and insertAfter place values relative to nodes returned by add, so the list
        // reads a b c d even though b and d were added first.
        LinkedNodeList l = new LinkedNodeList();
        LinkedNodeList.Node b = l.add("b");
        l.insertBefore(b, "a");
        LinkedNodeList.Node d = l.add("d");
        l.insertAfter(b, "c");
        assertEquals(List.of("a", "b", "c", "d"), l.toVector());
        assertEquals("d", l.remove(d));
        // removeHeadUntil drops the nodes before b, leaving b as the head with its prev link
        // cleared.
        l.removeHeadUntil(b);
        assertEquals(List.of("b", "c"), l.toVector());
        assertSame(b, l.getHead());
        assertNull(b.prev);
    }

    @Test
    void stacks() {
        IntStack is = new IntStack();
        for (int i = 0; i < 20; i++) is.push(i);
        // After 20 pushes and one pop the top is 18 and the count 19, and peek does not remove.
        assertEquals(19, is.pop());
        assertEquals(18, is.peek());
        assertEquals(19, is.count());

        ShortStack ss = new ShortStack();
        for (short i = 1; i <= 5; i++) ss.push(i);
        assertEquals(5, ss.pop());
        // toString prints the whole backing array and marks the top with >> <<. After popping 5
        // the top is 4, while the slot after it still shows 5 and the unused slots show 0, eight
        // slots in all.
        assertEquals("<ShortStack vector:[1 2 3 >>4<< 5 0 0 0]>", ss.toString());
    }

    /**
     * Within this test class this nested Context hides the package's Context type; it extends
     * ChainList and always resolves to one fixed descriptor.
     */
    static class Context extends ChainList implements DescriptorContext {
        final Descriptor descriptor = new Descriptor() {};

        @Override
        public Descriptor resolveDescriptor() {
            return descriptor;
        }
    }

    @Test
    void chainListAndNamedValues() {
        Context list = new Context();
        NamedValueInfo x = new NamedValueInfo("x");
        NamedValueInfo y = new NamedValueInfo("y");
        NamedValueInfo z = new NamedValueInfo("z");
        list.add(x);
        list.add(y);
        list.add(z);
        assertEquals(3, list.getChildCount());
        assertSame(x, list.getHead());
        assertSame(y, x.getNext());
        assertSame(z, list.getTail());
        // A child added to the list resolves its descriptor from the list, a detached
        // NamedValueInfo resolves none, and getValue returns the name passed in.
        assertSame(list.descriptor, y.getDescriptor());
        assertEquals("y", y.getValue());
        assertNull(new NamedValueInfo("w").getDescriptor());
        // After add with a second argument of 1, the list holds just this child, which is both
        // head and tail.
        list.add(new NamedValueInfo("only"), 1);
        assertEquals(1, list.getChildCount());
        assertSame(list.getHead(), list.getTail());
    }

    @Test
    void regexOptionBits() {
        // With 5, a.b matches A, newline, B, so the dot crosses the newline and case is ignored.
        // ^b finds b after a newline with 2 but not with 3.
        assertTrue(new RegexMatcherFactory("a.b", 5).matcher("A\nB").isFound());
        assertTrue(new RegexMatcherFactory("^b", 2).matcher("a\nb").isFound());
        assertFalse(new RegexMatcherFactory("^b", 3).matcher("a\nb").isFound());
        // The matcher already holds the first match, so group(1) works before find. find moves to
        // the next match, and reset returns to the first.
        RegexScanner s = new RegexMatcherFactory("(\\d+)").matcher("a1 b22 c333");
        assertEquals("1", s.group(1));
        assertTrue(s.find());
        assertEquals("22", s.group(1));
        s.reset();
        assertEquals("1", s.group(1));
    }

    @Test
    void registryAndMessageIdentifier() {
        EntryRegistry r = new EntryRegistry();
        MetadataSource one = new MetadataSource() {};
        MetadataSource two = new MetadataSource() {};
        r.setEntry("Main", one);
        // Keys compare without case, so MAIN overwrites Main's entry instead of adding a second
        // one.
        r.setEntry("MAIN", two);
        assertEquals(1, r.entries.size());
        assertSame(two, r.findEntry("main").value);
        assertNull(r.findEntry("other"));

        MessageIdentifier m = new MessageIdentifier("ping", (byte) 1, 7);
        assertEquals(m, new MessageIdentifier("ping", (byte) 1, 7));
        assertEquals(m.hashCode(), new MessageIdentifier("ping", (byte) 1, 7).hashCode());
        assertNotEquals(m, new MessageIdentifier("ping", (byte) 1, 8));
        // toString uses the TMessage label with the name, type and sequence id.
        assertEquals("<TMessage name:'ping' type: 1 seqid:7>", m.toString());
    }
}

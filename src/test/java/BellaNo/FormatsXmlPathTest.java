/*
 * Builds XML documents from path-value pairs with XmlPathWriter. Bracketed numbers are element
 * indexes, so sibling order follows the index rather than call order. A path ending in @name sets
 * an attribute, and text is escaped. Output is indented two spaces per level. The declaration is
 * written unless turned off, and row mode folds indexed root entries into Row children of one
 * root.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatsXmlPathTest {

    @Test
    void writesIndexedElementsAndAttributes() throws Exception {
        XmlPathWriter w = new XmlPathWriter();
        // Index 1 is added before index 0, yet the output lists item 0 first.
        w.addXPath("/root/item[1]/name", "b & c");
        w.addXPath("/root/item[0]/name", "a");
        w.addXPath("/root@version", "2");
        assertTrue(w.toString().startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><root version=\"2\">"));
        w.setWriteDeclaration(false);
        // & in text is escaped as &amp;, and elements nest with two-space indentation and
        // newlines.
        assertEquals("<root version=\"2\">\n  <item>\n    <name>a</name>\n  </item>\n"
                + "  <item>\n    <name>b &amp; c</name>\n  </item>\n</root>", w.toString());
        // reset empties the document, so the output becomes an empty string.
        w.reset();
        assertEquals("", w.toString());
    }

    @Test
    void rowModeFoldsRepeatedRootsIntoRows() throws Exception {
        XmlPathWriter w = new XmlPathWriter();
        w.setWriteDeclaration(false);
        w.setRowMode(true);
        // In row mode, /Items[n] values become Row children of a single Items element and merge by
        // index with explicit /Items/Row entries.
        w.addXPath("/Items[0]", "a");
        w.addXPath("/Items[1]", "b");
        w.addXPath("/Items/Row[2]", "c");
        w.addXPath("/Items/Row[3]", "d");
        assertEquals("<Items>\n  <Row>a</Row>\n  <Row>b</Row>\n  <Row>c</Row>\n  <Row>d</Row>\n</Items>", w.toString());
    }

    @Test
    void nonNumericPredicateIsRejected() {
        XmlPathException e = assertThrows(XmlPathException.class, () -> new XmlPathWriter().addXPath("/a/b[x]", "1"));
        // Only numeric predicates are accepted; a name inside brackets throws XmlPathException
        // with this description.
        assertTrue(e.getDescription().contains("predicate only supports indicies"));
    }
}

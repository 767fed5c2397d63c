/*
 * Feeds OData JSON entries to ODataFeedParser.parseJson, which fills one FeedItem with name-value
 * strings and a second FeedItem with annotations. The checks trace how metadata keys are renamed
 * and how type annotations, nested objects and __metadata are dropped. They also cover how nulls
 * are flagged and how /Date()/ values become timestamps. With the last argument false,
 * single-quoted text is accepted and keys come back lower-cased.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatsODataTest {

    @Test
    void parsesOneEntryIntoNameValuePairs() throws Exception {
        String json = "{\"__metadata\":{\"uri\":\"x\"},\"@odata.context\":\"$metadata#Accounts/$entity\","
                + "\"@odata.type\":\"#NS.Account\",\"Name\":\"Ann \\\"A\\\"\",\"Count\":3,\"Count@odata.type\":\"#Int32\","
                + "\"Note\":null,\"#NS.Act\":\"go\",\"Created\":\"/Date(1000)/\",\"Changed\":\"/Date(86400000+0100)/\","
                + "\"Nested\":{\"a\":1}}";
        FeedItem doc = new FeedItem();
        FeedItem annotations = new FeedItem();
        new ODataFeedParser().parseJson(doc, json, annotations, true);

        // The @odata. prefix is turned into odata: in the stored key.
        assertEquals("$metadata#Accounts/$entity", doc.get("odata:context"));
        assertEquals("#NS.Account", doc.get("odata:type"));
        assertEquals("Ann \"A\"", doc.get("Name"));
        assertEquals("3", doc.get("Count"));
        assertNull(doc.get("Count@odata.type"));
        // A JSON null is stored as the text null and flagged with true under null:Note in the
        // annotations item.
        assertEquals("null", doc.get("Note"));
        assertEquals("true", annotations.get("null:Note"));
        // The #NS.Act key is stored under Act, its last part after the dot.
        assertEquals("go", doc.get("Act"));
        assertEquals("1970-01-01 00:00:01", doc.get("Created"));
        // 86400000 ms is exactly one day, and the +0100 suffix does not shift the result; 1000 ms
        // gives one second past the epoch.
        assertEquals("1970-01-02 00:00:00", doc.get("Changed"));
        assertNull(doc.get("Nested"));
        assertNull(doc.get("__metadata"));
    }

    @Test
    void keysAreLowercasedUnlessJsonAndBadTextFails() throws Exception {
        FeedItem doc = new FeedItem();
        new ODataFeedParser().parseJson(doc, "{'Name':'x'}", new FeedItem(), false);
        assertEquals("x", doc.get("name"));
        // Truncated input fails with ColumnException.
        assertThrows(ColumnException.class, () -> new ODataFeedParser().parseJson(new FeedItem(), "{\"a\":", new FeedItem(), true));
    }
}

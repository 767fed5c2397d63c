/*
 * Copies the flat properties of one JSON item into a FeedItem. parseJson loads the text leniently
 * and hands the root node to parseEntries only when that node is named json. parseEntries walks
 * the root's direct children: it drops metadata, nested objects and redundant type keys, renames
 * or shortens the remaining keys, and rewrites "/Date(ms)/" values through parseJsonDate. A
 * literal null value also sets a "null:key" flag in the annotations item, and any failure surfaces
 * as one ColumnException.
 */
package BellaNo;

import java.util.Vector;

/**
 * Parses the properties of a JSON feed item into a document.
 */
public class ODataFeedParser
{
	private static String metadataKey = "__metadata";
	private static String jsonDatePrefix = "/Date(";

	private void parseEntries(FeedItem document, JsonNode feed, FeedItem annotations, boolean isJson) throws ColumnException
	{
		Vector values = feed.getChildren(); 
		for (int i = 0; i < values.size(); i++)
		{
			JsonNode currentEntry = (JsonNode)values.elementAt(i);
			String key = currentEntry.getName();
			// Keys are lowercased only when isJson is false; for JSON input their case is kept, so
			// the exact matches below are case-sensitive.
			if (!isJson && !Strings.isNullOrEmpty(key))
			{
				key = key.toLowerCase();
			}
			if (key.equalsIgnoreCase(metadataKey))
			{
				continue;
			}
			if (currentEntry.getChildCount() > 0)
			{
				// nested properties are skipped
				continue;
			}
			String value = parseJsonDate(currentEntry.getValue());
			
			if (key.equals("@odata.type"))
			{
				key = "odata:type";	
			}
			else if (key.equals("@odata.context"))
			{
				key = "odata:context";
			}
			else if (key.endsWith("@odata.type"))
			{
				continue; // skip redundant data from odata
			}
			// resolve names that contain '#'
			if (key.contains("#"))
			{
				QualifiedName namespace = NameUtil.splitQualifiedName(key);
				key = namespace.localName;
			}
			
			document.put(key, value);

			// The check reads the raw, unconverted value, and a key that still holds a colon, such
			// as odata:type, is never flagged.
			if (key.indexOf(":") < 0 && Strings.areEqual("null", currentEntry.getValue()))
			{
				annotations.add("null:" + key, "true");
			}
		}
	}

	public void parseJson(FeedItem document, String json, FeedItem annotations, boolean isJson) throws ColumnException 
	{
		try {
			JsonReader reader = new JsonReader(null, new Object());
			reader.setLenient(true);
	        reader.load(json);
	        JsonNode root = reader.selectNode("/");
	        if (root.getName().equalsIgnoreCase("json"))
	        {
	        	parseEntries(document, root, annotations, isJson);
	        }
			
		} catch(Exception e) {
			
			// the parser could not parse the item.
			throw new ColumnException("rsb:feed_parser", "Northwind feed parser could not parse an item in the feed.");
			
		}
	}

	private static String parseJsonDate(String value)
	{
    	String dateData = value;
    	if (dateData != null)
    	{
            if (dateData.length() > 1)
            {
        	    dateData = Strings.stripQuotes(dateData, true);
        	}
        	int jsonStart = dateData.indexOf(jsonDatePrefix);
        	if (jsonStart > -1)
        	{
        	    int jsonEnd = dateData.indexOf(')');
        	    if (jsonEnd > jsonStart)
        	    {
        	        String unixTime = dateData.substring(jsonStart + jsonDatePrefix.length(), jsonEnd);
        	        // The millisecond count times 10000 gives 100-nanosecond ticks, which are
        	        // added to this base; e.g. "/Date(1000)/" adds 10,000,000.
        	        long result = 621355968000000000L;
        	        // A zone offset (/Date(ms+hhmm)/) is dropped: the milliseconds count from UTC.
        	        int offsetAt = Math.max(unixTime.lastIndexOf('+'), unixTime.lastIndexOf('-'));
        	        // offsetAt must be above zero, so the leading minus of a negative count such
        	        // as "-1000" is kept, while "1000+0100" is cut to "1000".
        	        if (offsetAt > 0) unixTime = unixTime.substring(0, offsetAt);
                    try
                    {
        	            // A count that still fails to parse leaves result at the base value
        	            // instead of raising an error.
        	            result += Long.parseLong(unixTime) * 10000L;
        	        }
                    catch (Exception e) {}

                    TickDateTime d = new TickDateTime(result);
        	        dateData = d.toString();
        	    }
            }
        }
        return dateData;

	}

}

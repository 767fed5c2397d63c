/*
 * Message type with a content type and content id; nothing here assigns them, so both stay empty
 * strings.
 */
package BellaNo;

public class MessagePart extends Message
{
    
    private String contentType = "";
    private String contentId = "";

    public String getContentType()
    {
        return contentType;
    }

    public String getContentId()
    {
        return contentId;
    }
}

/*
 * Builds a read-only view of a disposition notification from its header text and body bytes. The
 * constructor can first decompress a body whose headers carry Content-Encoding, then MIME-parses
 * it. For multipart/signed content it records the protocol parameter and re-parses the first part
 * so that later steps see the signed content. From the parts it keeps the first text/ body as the
 * report text and the first message/disposition-notification body, from whose header lines it
 * reads the received MIC and the original message id. Every value is fixed during construction;
 * the no-argument constructor leaves all fields as empty strings or empty bytes.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class MdnMessage extends Message
{
    private String dispositionNotification = "";
    private String textBody = "";
    private String receivedMic = "";
    private String originalMessageId = "";

    private String contentHeader = "";
    private byte[] contentData = MdnMessage.EMPTY_BYTES;

    private boolean signed = false;

    private String protocol = "";

    private Vector parts = new Vector();
    private int partCount = 0;

    public MdnMessage()
    {
    }

    MdnMessage(String mdnHeader, byte[] mdnData, boolean decode)
    {
        // Decompression is tried only when decode is set and Codec.isEmpty reports a non-empty
        // header.
        if( decode && !Codec.isEmpty(mdnHeader) )
        {
            Vector headers = new Vector();
            HeaderUtil.parse(headers, mdnHeader);
            Header cteHeader = HeaderUtil.find(headers, "Content-Encoding");
            if (cteHeader != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body, header list and Content-Length change only when decompression
                // succeeds. On failure, the compressed bytes and the original header text are
                // parsed as they are.
                if (Compressor.decompress(mdnData, cteHeader.getValue(), out) )
                {
                    mdnData = out.toByteArray();
                    headers.removeElement(cteHeader);
                    Header ctlHeader = HeaderUtil.find(headers, "Content-Length");
                    // Content-Length is rewritten to the decompressed size so that the header
                    // matches the new body; for example, 120 compressed bytes that expand to 480
                    // give "480".
                    if (ctlHeader != null)
                        ctlHeader.setValue("" + mdnData.length);
                    mdnHeader = HeaderUtil.format(headers);
                }
            }
        }

        contentHeader = mdnHeader;
        contentData = mdnData;

        MimeParser parser = new MimeParser(null, new Object());
        parser.setHeaderText(contentHeader);
        parser.setBody(contentData);
        parser.parse();

        // getContentHeader returns the parser's header text, not the text that was passed in.
        contentHeader = parser.getHeaderText();
        parts.clear();
        parts.addAll(parser.getHeaders());

        // This is a case-insensitive substring test over the whole header text, not only the
        // Content-Type value.
        signed = contentHeader.toLowerCase().indexOf("multipart/signed") != -1;
        if (signed)
        {
            // read the protocol parameter of the Content-Type header
            this.protocol = "";
            Vector headers = new Vector();
            HeaderUtil.parse(headers, contentHeader);
            String ct = HeaderParser.getValue(headers, "Content-Type");
            // Parameters are read after the first ';' of Content-Type. With no ';', indexOf gives
            // -1 and the whole value is parsed. The loop does not stop at a match, so the last
            // protocol parameter wins.
            Vector params = Param.parse(ct.substring(ct.indexOf(";") + 1));

            for (int i = 0; i < params.size(); i++)
            {
                Param p = (Param)params.elementAt(i);
                if (p.isNamed("protocol"))
                {
                    this.protocol = p.getValue();
                }
            }

            // re-parse the first part of the signed message
            parser.decodePart(0);
            // After this re-parse, the parser holds the first part's own parts, so the loops below
            // read the signed content.
            MimePart mp = parser.getPart(0);
            parser.setHeaderText(mp.getHeaderText());
            parser.setBody(mp.getBody());
            parser.parse();
        }

        // Every part is decoded before any body is read in the two searches that follow.
        for (int i = 0; i < parser.getParts().size(); i++)
        {
            parser.decodePart(i);
        }

        for (int i = 0; i < parser.getParts().size(); i++)
        {
            MimePart mp = parser.getPart(i);
            String contentType = mp.getContentType();
            if ( contentType.toLowerCase().startsWith("text/") )
            {
                // The break keeps the first text/ part, so a later text/html part does not replace
                // an earlier text/plain one.
                textBody = Codec.bytesToString(parser.getPart(i).getBody());
                break;
            }
        }

        for (int i = 0; i < parser.getParts().size(); i++)
        {
            MimePart mp = parser.getPart(i);
            String contentType = mp.getContentType();
            if ( contentType.toLowerCase().equals("message/disposition-notification"))
            {
                dispositionNotification = Codec.bytesToString(parser.getPart(i).getBody());
                break;
            }
        }

        Vector dn = new Vector();
        HeaderUtil.parse(dn, dispositionNotification);
        // The notification body is read as header lines, so each field is looked up by name as a
        // header value.
        receivedMic = HeaderParser.getValue(dn, "Received-Content-MIC");

        String origin = HeaderParser.getValue(dn, "Original-Message-ID");
        // When the id starts with '<', it is dropped, and a closing '>' with it: "<id@host>"
        // becomes "id@host".
        int startID = 0, endID = origin.length();
        // Only a trailing '>' that pairs with a leading '<' is removed: "<id" becomes "id", and
        // "id@host" stays unchanged.
        if( origin.startsWith("<") )
            startID += 1;
        if( origin.startsWith("<") && origin.endsWith(">") )
            endID -= 1;
        originalMessageId = origin.substring(startID, endID);
    }


    public String getContentHeader()
    {
        return contentHeader;
    }

    public byte[] getContentData()
    {
        return contentData;
    }

    public String getOriginalMessageId()
    {
        return originalMessageId;
    }

    public String getReportText()
    {
        return textBody;
    }

    public String getReceivedMic()
    {
        return receivedMic;
    }

    public String getDispositionNotification()
    {
        return dispositionNotification;
    }
}

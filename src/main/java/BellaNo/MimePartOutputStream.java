/*
 * Receives the body of one MIME part and buffers it in a 64 KiB array. Each flush copies the
 * buffered bytes undecoded to an optional raw stream and, decoded when the part needs it, to the
 * main output. The constructor parses the part headers and derives a file name from
 * Content-Disposition, or from fallbacks chosen by source, then sanitizes it. It then picks a
 * destination: the caller's stream, a new unique file under path, or an in-memory buffer whose
 * bytes getData returns after close. An EntryListener is told about the part before any bytes
 * arrive. If it throws, the output is closed and any created file is deleted.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MimePartOutputStream extends OutputStream {
    /**
     * Gets the bytes exactly as written, before any decoding. When null, only the main output is
     * fed.
     */
    private OutputStream rawOutput = null;
    private OutputStream output = null;
    private int bufferPos = 0;
    private byte[] buffer = new byte[65536];
    private String contentType = "";
    private String filePath = "";
    private String fileName = "";
    private Base64Decoder base64Decoder;
    private QuotedPrintableDecoder quotedPrintableDecoder;
    /**
     * Stays empty unless the destination was the in-memory buffer, and is filled only by close.
     */
    private byte[] data;

    public MimePartOutputStream(String path, String headerText, boolean decode, OutputStream rawOutput, OutputStream output, ArchiveListener listener, String macbinaryHeaderText, int source) {
        this.base64Decoder = null;
        this.quotedPrintableDecoder = null;
        this.data = new byte[0];
        this.rawOutput = rawOutput;
        Vector<String> headers = new Vector();
        HeaderUtil.addHeaderLines(headers, headerText);
        // The value is lower-cased before matching, so "Base64" also selects the decoder. Base64
        // is decoded whatever decode says; quoted-printable is decoded only when decode is true.
        String encoding = HeaderParser.getHeader(headers, "Content-Transfer-Encoding").toLowerCase();
        if (encoding.equals("base64")) {
            this.base64Decoder = new Base64Decoder();
        } else if (decode && encoding.equals("quoted-printable")) {
            this.quotedPrintableDecoder = new QuotedPrintableDecoder();
        }

        this.contentType = HeaderParser.getHeader(headers, "Content-Type");
        boolean specialFileName = false;
        boolean nameChanged = false;
        boolean renamed = false;
        String originalFileName = this.getFileName(HeaderParser.getHeader(headers, "Content-Disposition"));
        boolean noName = Codec.isEmpty(originalFileName);
        // Fallback: the filename parameter of Content-Type, then its name parameter, used only for
        // source values 2 and -1. Any exception here is swallowed and keeps the earlier empty
        // name.
        if (noName && (source == 2 || source == -1)) {
            try {
                originalFileName = this.getFileName(HeaderParser.getHeader(headers, "Content-Type"));
                if (Codec.isEmpty(originalFileName)) {
                    originalFileName = this.getHeaderParameter(HeaderParser.getHeader(headers, "Content-Type"), "name");
                }

                noName = Codec.isEmpty(originalFileName);
            } catch (Throwable ignored) {
            }
        }

        // Second fallback: the MacBinary header text, tried for source values 1 and -1 when no
        // name was found and that text is non-empty.
        if (noName && !Codec.isEmpty(macbinaryHeaderText) && (source == 1 || source == -1)) {
            try {
                Vector<String> macbinaryHeaders = new Vector();
                HeaderUtil.addHeaderLines(macbinaryHeaders, macbinaryHeaderText);
                originalFileName = this.getFileName(HeaderParser.getHeader(macbinaryHeaders, "Content-Disposition"));
                if (Codec.isEmpty(originalFileName)) {
                    originalFileName = this.getHeaderParameter(HeaderParser.getHeader(macbinaryHeaders, "Content-Type"), "name");
                }

                noName = Codec.isEmpty(originalFileName);
            } catch (Throwable ignored) {
            }
        }

        // nameChanged compares the name before and after sanitizing. For example,
        // "dir/re:port.edi" becomes "report.edi", so it is true.
        String saveFileName = originalFileName;
        originalFileName = this.sanitizeFileName(originalFileName);
        if (!noName) {
            nameChanged = !saveFileName.equals(originalFileName);
        }

        // The directories are created whenever path is non-empty, even if a caller stream is later
        // used.
        if (path.length() > 0) {
            (new File(path)).mkdirs();
        }

        String savePath = "";
        String saveFormatName = "";
        String saveFileExtension;
        // Used only when the part has no name. The checks run in order on the lower-cased type, so
        // "application/edi-x12" gives ".x12", "application/xml" gives ".xml", and anything
        // unmatched gives ".edi".
        if (this.contentType.toLowerCase().indexOf("x12") > -1) {
            saveFileExtension = ".x12";
        } else if (this.contentType.toLowerCase().indexOf("edifact") > -1) {
            saveFileExtension = ".edifact";
        } else if (this.contentType.toLowerCase().indexOf("xml") > -1) {
            saveFileExtension = ".xml";
        } else {
            saveFileExtension = ".edi";
        }

        int index;
        if (originalFileName != null && !originalFileName.equals("")) {
            // The split happens at the first dot. "order.final.xml" gives base "order" and
            // extension ".final.xml". A name without a dot gets no extension.
            if ((index = originalFileName.indexOf(".")) != -1) {
                savePath = PathUtils.join(path, originalFileName.substring(0, index));
                saveFileExtension = originalFileName.substring(index);
            } else {
                savePath = PathUtils.join(path, originalFileName);
                saveFileExtension = "";
            }
        } else {
            // With no name, the base becomes the current time to the millisecond, with the
            // content-type extension.
            savePath = PathUtils.join(path, DateTimeValue.formatNow("yyyy-MM-dd-HH-mm-ss-SSS"));
        }

        this.fileName = originalFileName;
        // For this content type the name, path, listener and caller stream are all dropped. The
        // body therefore goes to the in-memory buffer, and no file is made and no listener is
        // notified.
        if (this.contentType.toLowerCase().indexOf("application/ediint-cert-exchange+xml") > -1) {
            this.fileName = "";
            path = "";
            listener = null;
            output = null;
        }

        // A caller stream takes precedence. Otherwise a non-empty path gives a file, and renamed
        // records whether uniqueFile had to add a "-duplicate-" suffix. With neither, the bytes
        // are kept in memory.
        if (output != null) {
            this.output = output;
        } else if (!path.equals("")) {
            try {
                this.filePath = this.uniqueFile(savePath, saveFileExtension);
                this.output = new FileOutputStream(this.filePath);
                renamed = !this.filePath.equals(savePath + saveFileExtension);
            } catch (Exception e) {
                throw new CipherException(304, CipherException.messageOf(e));
            }
        } else {
            this.output = new ByteArrayOutputStream();
        }

        try {
            // Only listeners that are EntryListener instances are notified. Other ArchiveListener
            // types are ignored.
            if (listener != null && listener instanceof EntryListener) {
                EntryListener notifier = (EntryListener) listener;
                notifier.onPart(this.fileName, this.contentType, noName, nameChanged, renamed);
            }

        } catch (CipherException e) {
            try {
                this.output.close();
            } catch (IOException ignored) {
            }

            try {
                if (!Codec.isEmpty(this.filePath)) {
                    File file = new File(this.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception ignored) {
            }

            throw e;
        }
    }

    /**
     * Flushing first when the buffer is full guarantees a free slot, so the index never runs past
     * 65536.
     */
    public void write(int b) throws IOException {
        if (this.bufferPos >= this.buffer.length) {
            this.flushBuffer();
        }

        this.buffer[this.bufferPos++] = (byte) b;
    }

    public void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    /**
     * Copies in chunks that fit the free space and flushes when the buffer is full. For example,
     * 100000 bytes written into an empty buffer copy 65536 bytes, flush them, then leave 34464
     * bytes buffered until the next flush or close.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        for (int written = 0; written < len; ) {
            if (this.bufferPos >= this.buffer.length) {
                this.flushBuffer();
            }

            int toWrite = Math.min(this.buffer.length - this.bufferPos, len - written);
            System.arraycopy(b, off, this.buffer, this.bufferPos, toWrite);
            this.bufferPos += toWrite;
            written += toWrite;
            off += toWrite;
        }

    }

    /**
     * The raw stream is written before decoding, so it always receives the original bytes. The
     * decoder gets exactly the current buffer contents, so chunk boundaries follow buffer fills
     * and explicit flush calls.
     */
    private void flushBuffer() throws IOException {
        if (this.rawOutput != null) {
            this.rawOutput.write(this.buffer, 0, this.bufferPos);
        }

        if (this.base64Decoder != null) {
            this.output.write(this.base64Decoder.decode(this.buffer, 0, this.bufferPos));
        } else if (this.quotedPrintableDecoder != null) {
            this.output.write(this.quotedPrintableDecoder.decode(this.buffer, 0, this.bufferPos));
        } else {
            this.output.write(this.buffer, 0, this.bufferPos);
        }

        this.bufferPos = 0;
    }

    /**
     * Pushes any partial buffer through the decoder before flushing both streams.
     */
    public void flush() throws IOException {
        this.flushBuffer();
        if (this.rawOutput != null) {
            this.rawOutput.flush();
        }

        this.output.flush();
    }

    /**
     * The in-memory bytes are captured in the finally block even if flushing throws. The raw
     * stream is closed first, and the inner finally still closes the output if that close fails.
     */
    public void close() throws IOException {
        try {
            this.flush();
        } finally {
            if (this.output instanceof ByteArrayOutputStream) {
                this.data = ((ByteArrayOutputStream) this.output).toByteArray();
            }

            try {
                if (this.rawOutput != null) {
                    this.rawOutput.close();
                }
            } finally {
                this.output.close();
            }
        }
    }

    public byte[] getData() {
        return this.data;
    }

    private String getFileName(String value) {
        return this.getHeaderParameter(value, "filename");
    }

    /**
     * Drops the text up to the first semicolon unless it is at position 0. For example,
     * "attachment; filename=a.edi" leaves " filename=a.edi" for Param to parse.
     */
    private String getHeaderParameter(String value, String paramName) {
        int indexOfSemi = value.indexOf(";");
        if (indexOfSemi > 0) {
            value = value.substring(indexOfSemi + 1);
        }

        return Param.getValue(Param.parse(value), paramName);
    }

    /**
     * createNewFile creates the file as it checks, so the returned name is already reserved on
     * disk. If "out.edi" is taken, "out-duplicate-1.edi", "out-duplicate-2.edi" and so on are
     * tried until one can be created.
     */
    private String uniqueFile(String path, String extension) throws IOException {
        String filename = path + extension;
        File f = new File(filename);
        if (!f.exists() && f.createNewFile()) {
            return filename;
        } else {
            int ii = 1;

            while (ii <= Integer.MAX_VALUE) {
                filename = path + "-duplicate-" + ii + extension;
                f = new File(filename);
                if (f.exists() || !f.createNewFile()) {
                    ++ii;
                    continue;
                }
                break;
            }

            return filename;
        }
    }

    /**
     * Keeps only the text after the last forward or back slash, then removes ? < > : * | and ".
     * For example, "C:\tmp\a|b.edi" becomes "ab.edi".
     */
    private String sanitizeFileName(String fileName) {
        TextBuffer sb = new TextBuffer();
        sb.append(fileName);
        int slashIndex = sb.lastIndexOf('\\');
        int fIndex = sb.lastIndexOf('/');
        int index = slashIndex > fIndex ? slashIndex : fIndex;
        if (index >= 0) {
            sb.deleteBefore(index + 1);
        }

        sb.replace("?", "");
        sb.replace("<", "");
        sb.replace(">", "");
        sb.replace(":", "");
        sb.replace("*", "");
        sb.replace("|", "");
        sb.replace("\"", "");
        return sb.getText();
    }
}

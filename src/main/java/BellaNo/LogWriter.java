package BellaNo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Appends a component's log text to files in the log directory. The file name comes from the
 * filename pattern, whose "%Name%" variables the owner fills in, plus an extension per kind.
 */
public class LogWriter {
    private final LoggerBase owner;
    private String path = "";
    private String filename = "%TransactionId%";

    public LogWriter(LoggerBase owner) {
        this.owner = owner;
    }

    /** The log directory; empty writes no log. */
    public void setPath(String path) throws SqlException {
        if (path != null && !path.isEmpty() && new File(path).isFile())
            throw new SqlException("The log path \"" + path + "\" is a file, not a directory.");
        this.path = path == null ? "" : path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename == null ? "" : filename;
    }

    /** Appends text to the log file with extension ext (".log", ...). */
    public void write(String ext, String text) {
        if (path.isEmpty())
            return;
        String name = expand(filename);
        File file = new File(path, (name.isEmpty() ? "log" : name) + ext);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CipherException(e);
        }
    }

    private String expand(String pattern) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            int start = pattern.indexOf('%', i);
            int end = start < 0 ? -1 : pattern.indexOf('%', start + 1);
            if (end < 0) {
                sb.append(pattern, i, pattern.length());
                break;
            }
            sb.append(pattern, i, start);
            if (!owner.appendVariable(sb, pattern.substring(start + 1, end)))
                sb.append(pattern, start, end + 1);
            i = end + 1;
        }
        return sb.toString();
    }
}

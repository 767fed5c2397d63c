/*
 * Serves one FTP control connection: onLine splits each line into verb and argument, offers it to
 * the server's relay hooks, enforces login and then dispatches it. Client paths are normalized
 * against cwd and mapped by local onto the user's local root, with null for anything outside the
 * remote root. PASV/EPSV or PORT/EPRT leave one pending data endpoint, and the next LIST, NLST,
 * RETR, STOR or APPE uses it up in transfer, which also clears the REST offset. TYPE, MODE and
 * PROT settings persist across commands until changed.
 */
package BellaNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The FTP command engine of one control connection. Paths the client sees are absolute paths
 * below the user's remote root directory, which maps to the user's local root directory.
 */
public class FtpConnection extends TcpConnection {
    /**
     * The same object as the superclass's server, kept with its FTP type for the relay and setting
     * calls.
     */
    private final FtpServer ftp;
    private final NetFileHelper files = new PlatformNetFileHelper();
    /**
     * Null until login, and while null only the commands in onLine's allow-list are served; PASS
     * reads it right after a successful logon, so logon must have set it by then.
     */
    private FtpUser user;
    /**
     * The name from USER waiting for PASS; it is cleared after each PASS attempt, whether or not
     * it succeeds.
     */
    private String userName;
    /**
     * The current directory as a normalized absolute remote path.
     */
    private String cwd = "/";
    private boolean ascii;
    private boolean compressed;
    /**
     * The byte offset from REST for the next transfer; transfer resets it to 0 before doing
     * anything else, even when that transfer fails.
     */
    private long restOffset;
    /**
     * The normalized source path accepted by RNFR, used and cleared by the next RNTO.
     */
    private String renameFrom;
    /**
     * The listening socket from PASV/EPSV; at most one of passive and active is set, because
     * entering either mode clears the other.
     */
    private ServerSocket passive;
    private InetSocketAddress active;
    /**
     * Set by PROT P, after which every data connection is wrapped in TLS.
     */
    private boolean protectData;
    /**
     * When set, a protected data connection must resume the control connection's TLS session or it
     * is refused.
     */
    private boolean requireReuseSession;

    public FtpConnection(FtpServer server, Socket socket, Object context, String connectionId) {
        super(server, socket, connectionId);
        this.ftp = server;
    }

    public void setRequireReuseSession(boolean requireReuseSession) {
        this.requireReuseSession = requireReuseSession;
    }

    public FtpUser getUser() {
        return user;
    }

    public void setUser(FtpUser user) {
        this.user = user;
    }

    /** Sends "code text"; code -1 sends text as it is (it carries its own codes). */
    public void sendReply(int code, String text) {
        // A failed write closes the connection instead of propagating, so callers never see an
        // IOException from a reply.
        try {
            sendLine(code < 0 ? text : code + " " + text);
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void close() {
        // The passive listener is closed first so that no data port stays bound after the control
        // connection ends.
        closePassive();
        super.close();
    }

    @Override
    protected void onLine(String line) throws IOException {
        int sp = line.indexOf(' ');
        // The verb is uppercased in the root locale and the argument keeps its case: "retr My
        // File.txt" gives verb RETR and argument "My File.txt".
        String verb = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.ROOT);
        String arg = sp < 0 ? "" : line.substring(sp + 1);
        // The password never reaches the log, because a PASS line is logged as "PASS ****".
        if (ftp.getLogLevel() >= 2)
            ftp.relayLog(getConnectionId(), 2, verb.equals("PASS") ? "PASS ****" : line, "Command");
        String[] reply = {""};
        // The relay may answer the command itself by filling reply[0] with complete reply text,
        // code included; that text is sent as it is and built-in handling is skipped.
        ftp.relayCommandLine(getConnectionId(), verb, arg, reply);
        if (!Codec.isEmpty(reply[0])) {
            sendReply(-1, reply[0]);
            return;
        }
        // Before login only these commands run; anything else, PWD or LIST included, gets 530.
        if (user == null && !Arrays.asList("USER", "PASS", "QUIT", "AUTH", "PBSZ", "PROT", "FEAT", "SYST", "NOOP", "OPTS").contains(verb)) {
            sendReply(530, "Please log in with USER and PASS.");
            return;
        }
        switch (verb) {
            case "USER":
                // A new USER drops any current login, so a PASS must follow before other commands
                // work again.
                user = null;
                userName = arg;
                sendReply(331, "Password required for " + arg + ".");
                break;
            case "PASS":
                if (userName == null) {
                    sendReply(503, "Login with USER first.");
                } else if (ftp.logon(this, userName, arg)) {
                    // Login starts in the user's remote directory if one is set, else in the
                    // remote root.
                    cwd = normalize(!Codec.isEmpty(user.getRemoteDir()) ? user.getRemoteDir() : remoteRoot());
                    sendReply(230, "User " + userName + " logged in.");
                } else {
                    sendReply(530, "Login incorrect.");
                }
                // Cleared on both outcomes, so a retry needs USER again.
                userName = null;
                break;
            case "QUIT":
                sendReply(221, "Goodbye.");
                close();
                break;
            case "NOOP":
                sendReply(200, "NOOP command successful.");
                break;
            case "SYST":
                sendReply(215, "UNIX Type: L8");
                break;
            case "FEAT":
                sendReply(-1, "211-Features:" + lineTerminator + " UTF8" + lineTerminator + " EPSV" + lineTerminator
                    + " SIZE" + lineTerminator + " MDTM" + lineTerminator + " REST STREAM" + lineTerminator
                    + (sslContext != null ? " AUTH TLS" + lineTerminator + " PBSZ" + lineTerminator + " PROT" + lineTerminator : "")
                    + (ftp.isAllowCompression() ? " MODE Z" + lineTerminator : "") + "211 End");
                break;
            case "OPTS":
                sendReply(200, "OK.");
                break;
            case "AUTH":
                // Accepts TLS or SSL in any letter case; the 234 reply goes out in plaintext
                // before startTls upgrades the socket.
                if (sslContext == null || !(arg.equalsIgnoreCase("TLS") || arg.equalsIgnoreCase("SSL"))) {
                    sendReply(504, "AUTH " + arg + " is not supported.");
                } else {
                    sendReply(234, "AUTH " + arg + " OK.");
                    startTls();
                }
                break;
            case "PBSZ":
                sendReply(200, "PBSZ=0");
                break;
            case "PROT":
                // PROT P needs the control socket to be TLS already; PROT C is always accepted and
                // turns protection off.
                if (arg.equalsIgnoreCase("C") || (arg.equalsIgnoreCase("P") && socket instanceof SSLSocket)) {
                    protectData = arg.equalsIgnoreCase("P");
                    sendReply(200, "PROT " + arg.toUpperCase(Locale.ROOT) + " OK.");
                } else {
                    sendReply(536, "PROT " + arg + " is not supported.");
                }
                break;
            case "PWD":
            case "XPWD":
                sendReply(257, "\"" + cwd + "\" is the current directory.");
                break;
            case "CWD":
            case "XCWD":
            case "CDUP":
            case "XCUP": {
                // CDUP and XCUP resolve ".." from cwd; at the top, normalize keeps "/" because
                // pollLast on an empty deque does nothing.
                String path = resolve(verb.endsWith("UP") ? ".." : arg);
                File dir = local(path);
                // This also needs owner-execute permission; a path outside the remote root makes
                // local return null and fails here with 550.
                if (dir != null && dir.isDirectory() && user.isOwnerExecute()) {
                    cwd = path;
                    sendReply(250, "CWD command successful. \"" + cwd + "\" is the current directory.");
                } else {
                    sendReply(550, arg + ": No such directory.");
                }
                break;
            }
            case "TYPE":
                // Any type starting with A means ASCII, and anything else, such as "I" or "L 8",
                // means binary; the flag shows in the 150 reply and the transfer stats, while
                // transfer passes bytes through unchanged either way.
                ascii = arg.toUpperCase(Locale.ROOT).startsWith("A");
                sendReply(200, "Type set to " + (ascii ? "A" : "I") + ".");
                break;
            case "MODE":
                // MODE Z is accepted only when the server allows compression, and it then applies
                // to every following transfer.
                if (arg.equalsIgnoreCase("S") || (arg.equalsIgnoreCase("Z") && ftp.isAllowCompression())) {
                    compressed = arg.equalsIgnoreCase("Z");
                    sendReply(200, "Mode set to " + arg.toUpperCase(Locale.ROOT) + ".");
                } else {
                    sendReply(504, "Mode " + arg + " is not supported.");
                }
                break;
            case "STRU":
                sendReply(arg.equalsIgnoreCase("F") ? 200 : 504, "Structure " + arg + ".");
                break;
            case "PASV":
            case "EPSV":
                enterPassive(verb.equals("EPSV"));
                break;
            case "PORT":
            case "EPRT":
                enterActive(verb.equals("EPRT"), arg);
                break;
            case "REST":
                try {
                    // The argument is trimmed; non-numeric input keeps the previous offset and
                    // gets 501.
                    restOffset = Long.parseLong(arg.trim());
                    sendReply(350, "Restarting at " + restOffset + ".");
                } catch (NumberFormatException e) {
                    sendReply(501, "Invalid restart offset.");
                }
                break;
            case "LIST":
            case "NLST":
                list(verb.equals("NLST"), arg);
                break;
            case "RETR":
                retrieve(arg);
                break;
            case "STOR":
            case "APPE":
                store(arg, verb.equals("APPE"));
                break;
            case "SIZE":
            case "MDTM": {
                File f = local(resolve(arg));
                if (f == null || !f.isFile()) {
                    sendReply(550, arg + ": No such file.");
                } else if (verb.equals("SIZE")) {
                    sendReply(213, String.valueOf(f.length()));
                } else {
                    // MDTM reports the modification time in UTC as a 14-digit yyyyMMddHHmmss
                    // stamp.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    sendReply(213, fmt.format(new Date(f.lastModified())));
                }
                break;
            }
            case "DELE":
                changeFile(verb, arg);
                break;
            case "MKD":
            case "XMKD":
            case "RMD":
            case "XRMD":
                // Removing X makes XMKD and XRMD run as MKD and RMD, while plain MKD and RMD pass
                // through unchanged.
                changeFile(verb.replace("X", ""), arg);
                break;
            case "RNFR": {
                File f = local(resolve(arg));
                if (f != null && f.exists() && user.isOwnerWrite()) {
                    // The resolved path is stored, so a later change of cwd does not change the
                    // rename source.
                    renameFrom = resolve(arg);
                    sendReply(350, "File exists, ready for destination name.");
                } else {
                    sendReply(550, arg + ": No such file or directory.");
                }
                break;
            }
            case "RNTO":
                if (renameFrom == null)
                    sendReply(503, "Use RNFR first.");
                else
                    changeFile(verb, arg);
                break;
            case "ABOR":
                // Transfers finish inside the command that starts them, so there is never one
                // running to abort.
                sendReply(225, "No transfer to abort.");
                break;
            default:
                sendReply(502, verb + " command not implemented.");
        }
    }

    /** DELE, MKD, RMD and RNTO: asks the target, then changes the file system. */
    private void changeFile(String verb, String arg) {
        String path = resolve(arg);
        File f = local(path);
        int[] error = {0};
        String[] text = {""};
        boolean done = false;
        // Outside the root (f null) or without owner write, the relay is skipped and error stays
        // 0, so done stays false and the reply is 550 with the default text.
        if (f != null && user.isOwnerWrite()) {
            // The relay may refuse by setting error[0] and text[0]; passive != null tells it
            // whether a passive listener is open.
            if (verb.equals("DELE"))
                ftp.relayDelete(getConnectionId(), path, passive != null, error, text);
            else if (verb.equals("RNTO"))
                ftp.relayRename(getConnectionId(), renameFrom, passive != null, new String[] {path}, error, text);
            else
                ftp.relayDirectory(getConnectionId(), path, verb, true, error, text);
            // The file system is changed only when the error is still 0. RMD deletes only
            // directories, File.delete removes only empty ones, and DELE refuses directories.
            if (error[0] == 0) {
                if (verb.equals("DELE"))
                    done = f.isFile() && f.delete();
                else if (verb.equals("RNTO"))
                    done = local(renameFrom).renameTo(f);
                else if (verb.equals("MKD"))
                    done = f.mkdir();
                else
                    done = f.isDirectory() && f.delete();
            }
        }
        // RNTO always clears the pending source, whatever the outcome.
        if (verb.equals("RNTO"))
            renameFrom = null;
        // A positive relay code becomes the reply code, else 550 is used, and relay text wins over
        // the default message.
        if (!done)
            sendReply(error[0] > 0 ? error[0] : 550, !Codec.isEmpty(text[0]) ? text[0] : arg + ": " + verb + " failed.");
        else if (verb.equals("MKD"))
            sendReply(257, "\"" + path + "\" directory created.");
        else
            sendReply(250, verb + " command successful.");
    }

    private void list(boolean namesOnly, String arg) throws IOException {
        String a = arg.trim();
        // Leading option words are skipped, so "-la /pub" and "-a -l /pub" both list /pub; the
        // options themselves have no effect.
        while (a.startsWith("-")) {
            int sp = a.indexOf(' ');
            a = sp < 0 ? "" : a.substring(sp + 1).trim();
        }
        String path = resolve(a);
        File dir = local(path);
        int[] error = {0};
        String[] text = {""};
        // A missing, out-of-root or unreadable target gets 550 without the relay being asked.
        if (dir != null && dir.exists() && user.isOwnerRead())
            ftp.relayListing(getConnectionId(), path, passive != null, error, text);
        else
            error[0] = 550;
        if (error[0] != 0) {
            sendReply(error[0], !Codec.isEmpty(text[0]) ? text[0] : a + ": No such file or directory.");
            return;
        }
        // A file target lists only itself; entries sort in File's natural pathname order, which
        // within one directory is by name.
        File[] entries = dir.isDirectory() ? dir.listFiles() : new File[] {dir};
        Arrays.sort(entries);
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
        SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
        // Entries changed within the last getFileTimeAge days show hour and minute, older ones the
        // year; an age of 180 puts the limit at now minus 180 × 86400000 ms.
        long recentLimit = System.currentTimeMillis() - ftp.getFileTimeAge() * 86400000L;
        for (File f : entries) {
            if (!namesOnly) {
                Date time = new Date(f.lastModified());
                // Each long line holds the permissions, link count 1, owner and group ftp, a
                // 12-wide size (0 for directories), the date and the name.
                sb.append(f.isDirectory() ? user.getDirectoryPermissions() : user.getFilePermissions())
                    .append(" 1 ftp ftp ").append(String.format("%12d ", f.isDirectory() ? 0 : f.length()))
                    .append((f.lastModified() >= recentLimit ? recent : old).format(time)).append(' ');
            }
            sb.append(f.getName()).append("\r\n");
        }
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        // The whole listing is built in memory and sent as UTF-8 over the data connection as a
        // download.
        transfer(path, true, null, out -> out.write(data));
    }

    private void retrieve(String arg) throws IOException {
        String path = resolve(arg);
        File f = local(path);
        // One-element arrays let the relay replace the local file to read and report an error code
        // and text.
        String[] localFile = {f == null ? "" : f.getPath()};
        int[] error = {0};
        String[] text = {""};
        if (f != null && f.isFile() && user.isOwnerRead())
            ftp.relayDownload(getConnectionId(), path, f.length(), passive != null, localFile, error, text);
        else
            error[0] = 550;
        if (error[0] != 0) {
            sendReply(error[0], !Codec.isEmpty(text[0]) ? text[0] : arg + ": No such file.");
            return;
        }
        // The REST offset is captured now, because transfer resets the field to 0 before the
        // sender runs.
        long offset = restOffset;
        transfer(path, true, null, out -> {
            try (InputStream in = new FileInputStream(localFile[0])) {
                in.skip(offset);
                copy(in, out);
            }
        });
    }

    private void store(String arg, boolean append) throws IOException {
        String path = resolve(arg);
        File f = local(path);
        String[] localFile = {f == null ? "" : f.getPath()};
        String[] remoteFile = {path};
        int[] error = {0};
        String[] text = {""};
        // Checks run in order: out of root, a directory or no write permission gives 550; an
        // existing file is replaced only when appending, resuming with REST, or when overwrite is
        // allowed, else 553.
        if (f == null || f.isDirectory() || !user.isOwnerWrite())
            error[0] = 550;
        else if (f.exists() && !append && restOffset == 0 && !ftp.isAllowOverwrite())
            error[0] = 553;
        else
            ftp.relayUpload(getConnectionId(), path, append ? "APPE" : "STOR", passive != null, localFile, remoteFile, error, text);
        if (error[0] != 0) {
            sendReply(error[0], !Codec.isEmpty(text[0]) ? text[0] : arg + (error[0] == 553 ? ": File exists." : ": Cannot store the file."));
            return;
        }
        // APPE writes from the current end of the local file, which the relay may have chosen;
        // STOR writes from the REST offset, 0 when none was given, read here before transfer
        // zeroes it.
        long offset = append ? new File(localFile[0]).length() : restOffset;
        transfer(path, false, in -> {
            try (RandomAccessFile raf = files.openRandomAccessFile(localFile[0], offset)) {
                byte[] buf = new byte[inBufferSize];
                int n;
                while ((n = in.read(buf)) > 0) {
                    raf.write(buf, 0, n);
                    touch();
                }
            }
        }, null);
    }

    private interface Receiver {
        void receive(InputStream in) throws IOException;
    }

    private interface Sender {
        void send(OutputStream out) throws IOException;
    }

    /** Opens the data connection, sends or receives through it, closes it and replies. */
    private void transfer(String path, boolean download, Receiver receiver, Sender sender) {
        // Zeroed first so that a REST applies to one transfer only, even when this one fails.
        restOffset = 0;
        long[] count = {0};
        boolean ok = false;
        // data stays null until the connection opens, and that decides between 425 and 426 in the
        // failure reply.
        Socket data = null;
        try {
            data = openData();
            // The 150 reply comes before any TLS handshake, so the client knows to start it.
            sendReply(150, "Opening " + (ascii ? "ASCII" : "BINARY") + " mode data connection for " + path + ".");
            if (protectData)
                data = protect(data);
            if (download) {
                OutputStream out = new CountingOutput(data.getOutputStream(), count);
                // Deflate wraps the counting stream, so count measures compressed bytes on the
                // wire; finish writes the deflate trailer without closing the socket.
                if (compressed)
                    out = new DeflaterOutputStream(out);
                sender.send(out);
                if (compressed)
                    ((DeflaterOutputStream) out).finish();
                out.flush();
            } else {
                InputStream in = new CountingInput(data.getInputStream(), count);
                // Inflation likewise sits above the counting stream, so an upload's count is also
                // in compressed bytes.
                receiver.receive(compressed ? new InflaterInputStream(in) : in);
            }
            ok = true;
        } catch (IOException e) {
            // Only an IOException is caught: 425 when the connection never opened, 426 once it
            // existed.
            sendReply(data == null ? 425 : 426, (data == null ? "Cannot open data connection: " : "Transfer aborted: ") + CipherException.messageOf(e));
        } finally {
            closeQuietly(data);
        }
        // Stats are relayed after every attempt, with ok false on failure; the trailing arrays are
        // not read back here.
        ftp.relayTransferStats(getConnectionId(), path, count[0], ascii, ok, download, new String[1], new int[1], new String[1]);
        // 226 follows only success, because failures have already been answered in the catch.
        if (ok)
            sendReply(226, "Transfer complete.");
    }

    private Socket openData() throws IOException {
        Socket s;
        // timeout is in seconds and covers accept, connect and every read on the data socket.
        int to = timeout * 1000;
        if (passive != null) {
            passive.setSoTimeout(to);
            try {
                s = passive.accept();
            } finally {
                // A passive listener serves one connection: it is closed after accept succeeds or
                // times out, so each transfer needs a new PASV.
                closePassive();
            }
        } else if (active != null) {
            s = new Socket();
            try {
                s.connect(active, to);
            } catch (IOException e) {
                s.close();
                throw e;
            } finally {
                // An active address is also used only once, whether or not the connect succeeds.
                active = null;
            }
        } else {
            // With no pending endpoint this IOException makes transfer reply 425.
            throw new IOException("Use PORT or PASV first.");
        }
        s.setSoTimeout(to);
        s.setReceiveBufferSize(inBufferSize);
        s.setSendBufferSize(outBufferSize);
        return s;
    }

    /** TLS on the data connection (PROT P), after the 150 reply. */
    private Socket protect(Socket s) throws IOException {
        // TLS is layered over the existing socket in server mode; autoClose true means closing ssl
        // also closes the raw socket.
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
        ssl.setUseClientMode(false);
        ssl.startHandshake();
        // The comparison is with the control connection's session, which is an SSLSocket here
        // because PROT P required one.
        if (requireReuseSession && !isResumed(ssl.getSession(), ((SSLSocket) socket).getSession())) {
            ssl.close();
            throw new IOException("The data connection did not reuse the TLS session of the control connection.");
        }
        return ssl;
    }

    /**
     * Whether data resumed control: TLS 1.2 keeps the session id; a TLS 1.3 resumption gets a new
     * id but keeps the creation time of the session it resumes.
     */
    private static boolean isResumed(SSLSession data, SSLSession control) {
        return Arrays.equals(data.getId(), control.getId()) || data.getCreationTime() == control.getCreationTime();
    }

    private void enterPassive(boolean extended) {
        // Any earlier passive listener or active address is discarded.
        closePassive();
        active = null;
        InetAddress local = socket.getLocalAddress();
        ServerSocket ss = null;
        // Up to 100 ports from the server's sequence are tried, each bound to the control
        // connection's local address with backlog 1; if binding port 0, meaning any free port,
        // fails, the loop stops.
        for (int tries = 0; ss == null && tries < 100; ++tries) {
            int port = ftp.nextPort();
            try {
                ss = new ServerSocket();
                ss.bind(new InetSocketAddress(local, port), 1);
            } catch (IOException e) {
                closeQuietly(ss);
                ss = null;
                if (port == 0)
                    break;
            }
        }
        if (ss == null) {
            sendReply(425, "Cannot open passive connection.");
            return;
        }
        passive = ss;
        int port = ss.getLocalPort();
        if (extended) {
            sendReply(229, "Entering Extended Passive Mode (|||" + port + "|).");
        } else {
            // PASV advertises the configured address if one is set, else the local one, while EPSV
            // sends only the port and leaves the host to the client.
            String address = Codec.isEmpty(ftp.getPassiveModeAddress()) ? local.getHostAddress() : ftp.getPassiveModeAddress();
            // The port is split into two bytes: 50000 gives 195,80, since 195 × 256 + 80 = 50000.
            sendReply(227, "Entering Passive Mode (" + address.replace('.', ',') + "," + (port >> 8) + "," + (port & 255) + ").");
        }
    }

    private void enterActive(boolean extended, String arg) {
        if (!ftp.isAllowActiveMode()) {
            sendReply(502, "Active mode is not allowed.");
            return;
        }
        try {
            String host;
            int port;
            if (extended) {
                // EPRT's first character is its delimiter: "|1|host|port|" splits into "", "1",
                // host, port, so the host is p[2] and the port is p[3].
                String[] p = arg.split(java.util.regex.Pattern.quote(arg.substring(0, 1)));
                host = p[2];
                port = Integer.parseInt(p[3]);
            } else {
                String[] p = arg.trim().split(",");
                host = p[0] + "." + p[1] + "." + p[2] + "." + p[3];
                // PORT h1,h2,h3,h4,p1,p2 joins the host with dots and takes p1 × 256 + p2 as the
                // port, so 195,80 gives 50000.
                port = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
            }
            // The passive listener is closed only after the address parses, so a bad argument
            // leaves the earlier mode in place.
            closePassive();
            active = new InetSocketAddress(InetAddress.getByName(host), port);
            sendReply(200, (extended ? "EPRT" : "PORT") + " command successful.");
        } catch (IOException | RuntimeException e) {
            sendReply(501, "Invalid address.");
        }
    }

    private void closePassive() {
        closeQuietly(passive);
        passive = null;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException ignored) {
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[outBufferSize];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            touch();
        }
    }

    private String remoteRoot() {
        // An empty remote root means "/", so the top of the remote tree is the user's local root.
        return normalize(Codec.isEmpty(user.getRemoteRootDir()) ? "/" : user.getRemoteRootDir());
    }

    private String resolve(String arg) {
        // An empty argument means cwd, a leading slash means absolute, and anything else is
        // relative to cwd: cwd /pub with "../etc" gives /etc.
        return normalize(Codec.isEmpty(arg) ? cwd : arg.startsWith("/") ? arg : cwd + "/" + arg);
    }

    /** An absolute path without ".", ".." or empty parts. */
    private static String normalize(String path) {
        java.util.ArrayDeque<String> parts = new java.util.ArrayDeque<>();
        for (String p : path.replace('\\', '/').split("/")) {
            // A ".." at the top is dropped rather than rejected, so "/../a" becomes "/a";
            // backslashes count as separators too.
            if (p.equals("..")) {
                parts.pollLast();
            } else if (!p.isEmpty() && !p.equals(".")) {
                parts.addLast(p);
            }
        }
        // An empty deque yields "/".
        return "/" + String.join("/", parts);
    }

    /** The local file of a remote path, or null when the path is outside the remote root. */
    private File local(String path) {
        String root = remoteRoot();
        // The trailing slash keeps root /home from matching /homework.
        String prefix = root.endsWith("/") ? root : root + "/";
        if (!path.equals(root) && !path.startsWith(prefix))
            return null;
        // The remote root is stripped and the rest is resolved under the local root, so root /pub
        // and path /pub/a/b give a/b below getRootDir().
        return new File(user.getRootDir(), path.substring(root.length()));
    }

    /**
     * Adds each array write's length to a shared one-element counter that transfer reports
     * afterwards.
     */
    private static final class CountingOutput extends java.io.FilterOutputStream {
        private final long[] count;

        CountingOutput(OutputStream out, long[] count) {
            super(out);
            this.count = count;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The whole range goes to the underlying stream in one call instead of
            // FilterOutputStream's default of one byte at a time.
            out.write(b, off, len);
            count[0] += len;
        }
    }

    private static final class CountingInput extends java.io.FilterInputStream {
        private final long[] count;

        CountingInput(InputStream in, long[] count) {
            super(in);
            this.count = count;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            // Only positive reads are added, so the -1 at end of stream never lowers the count.
            if (n > 0)
                count[0] += n;
            return n;
        }
    }
}

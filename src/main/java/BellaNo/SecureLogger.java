/*
 * Extends LoggerBase with callback forwarding and its own configuration. The constructor sorts the
 * given listener into a MessageHandler delegate and a ResultListener chain; onStatus and onData go
 * to the delegate, while onMessage, onColumns, onWarning, onRecord, onCount and onRow go to the
 * chain. Log output passes through a LogWriter, and PGP settings, including the log level, live in
 * a PgpHandler; both are built around this object. handleConfig maps named settings onto these
 * fields and helpers, and onMessage writes a log line only when the status option is enabled.
 */
package BellaNo;

import java.util.Vector;

public class SecureLogger
extends LoggerBase
implements MessageHandler,
ResultListener {
    public String host = "";
    public String user = "";
    public String password = "";
    public String domain = "";
    public String realm = "";
    public String token = "";
    public String tag = "";
    public String header = "";
    public String description = "";
    private String extraTag = "";
    public String transactionId = "";
    private Vector headerList = new Vector();
    private byte[] signatureBytes = EMPTY_BYTES;
    public byte[] secretKey = EMPTY_BYTES;
    public String label = "";
    private boolean ready = true;
    private boolean strict = true;
    public String mode = "";
    protected LogWriter logWriter = null;
    private byte[] encryptedData = EMPTY_BYTES;
    private String format = "";
    private String outputPath = "";
    private String pattern = "";
    private SettingsStore settings = new SettingsStore();
    private String version = "";
    protected String subject = "";
    protected byte[] payload = EMPTY_BYTES;
    private MessageHandler delegate = null;
    private ResultListener chainedListener = null;
    private PgpHandler pgpHandler = null;
    /**
     * A date pattern read and replaced through the TimeCFormat setting.
     */
    private String timeFormat = "yyyyMMddHHmmss";
    private String timeQualifier = "";
    private boolean contentTypeInPayload = false;
    private boolean requireEncryption = false;
    private boolean requireSignature = false;
    /**
     * Set by onWarning and onRecord respectively; nothing in this class clears them again.
     */
    private boolean warned = false;
    private boolean errored = false;
    /**
     * Option words searched for inside logOptions; finding all enables every option.
     */
    private static String OPT_ALL = "all";
    private static String OPT_STATUS = "status";
    private static String OPT_ERRORS = "errors";
    private static String OPT_REQUEST = "request";
    private static String OPT_PAYLOAD = "payload";
    private static String OPT_RECEIPT = "receipt";
    /**
     * With this default, status messages are written to the log without any extra configuration.
     */
    private String logOptions = "status,errors";

    public SecureLogger(Object listener, Object context) {
        super(context);
        // The two checks are independent, so one object implementing both interfaces becomes both
        // the delegate and the chained listener, and an object implementing neither leaves both
        // null so that forwarding is skipped.
        if (listener instanceof MessageHandler) {
            this.delegate = (MessageHandler)listener;
        }
        if (listener instanceof ResultListener) {
            this.chainedListener = (ResultListener)listener;
        }
        // Both helpers receive this object and are created only after the base constructor has
        // run.
        this.logWriter = new LogWriter(this);
        this.pgpHandler = new PgpHandler(this, context);
    }

    public String getLogOptions() {
        return this.logOptions;
    }

    public void setLogOptions(String options) {
        this.logOptions = options;
    }

    protected boolean matchesLogOption(String option) {
        // A plain case-sensitive substring search: with "status,errors", asking for status gives
        // true and asking for payload gives false, while any value containing all gives true for
        // every option.
        return this.logOptions.indexOf(OPT_ALL) != -1 || this.logOptions.indexOf(option) != -1;
    }

    public void setLogPath(String path) throws SqlException {
        this.logWriter.setPath(path);
    }

    public void setTag(String tag) throws SqlException {
        this.tag = tag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPgpProvider() {
        return this.pgpHandler.getProvider();
    }

    public void setPgpProvider(String provider) throws SqlException {
        this.pgpHandler.setProvider(provider);
    }

    public boolean isRequireEncryption() {
        return this.requireEncryption;
    }

    public void setRequireEncryption(boolean value) {
        this.requireEncryption = value;
    }

    public boolean isRequireSignature() {
        return this.requireSignature;
    }

    public void setRequireSignature(boolean value) {
        this.requireSignature = value;
    }

    public void setPgpKey(byte[] key) {
        this.pgpHandler.setKey(key);
    }

    public void setPgpSignatureKey(byte[] key) {
        this.pgpHandler.setSignatureKey(key);
    }

    public void setSubject(String subject) {
        // Changing the subject also marks the logger ready again.
        this.ready = true;
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getLogFilename() {
        return this.logWriter.getFilename();
    }

    public void setLogFilename(String filename) {
        this.logWriter.setFilename(filename);
    }

    @Override
    public int getLogLevel() {
        // The log level is held by the PGP handler, so reading and writing it here delegates to
        // that helper.
        return this.pgpHandler.getLogLevel();
    }

    @Override
    public void setLogLevel(int level) {
        this.pgpHandler.setLogLevel(level);
    }

    @Override
    public boolean appendVariable(StringBuffer buffer, String name) {
        // The name matches regardless of case; on false the buffer is left unchanged.
        if (name.equalsIgnoreCase("TransactionId")) {
            buffer.append(this.transactionId);
            return true;
        }
        return false;
    }

    // Returns the setting's current value when it is queried, otherwise stores the new value.
    @Override
    protected String handleConfig(SettingAccessor setting) throws SqlException {
        // Setting names are tried in a fixed order, and a name matched by none falls through to
        // the base class. Boolean and numeric values are returned as text through string
        // concatenation, for example "true" or "3".
        if (setting.matches("TimeCFormat")) {
            if (setting.isGet()) {
                return this.timeFormat;
            }
            this.timeFormat = setting.getText();
        } else if (setting.matches("TimeCQualifier")) {
            if (setting.isGet()) {
                return this.timeQualifier;
            }
            this.timeQualifier = setting.getText();
        } else if (setting.matches("LogFilename")) {
            if (setting.isGet()) {
                return this.getLogFilename();
            }
            this.setLogFilename(setting.getText());
        } else if (setting.matches("ContentTypeInPayload")) {
            if (setting.isGet()) {
                return "" + this.contentTypeInPayload;
            }
            this.contentTypeInPayload = setting.getBoolean();
        } else if (setting.matches("VerifyHeaders")) {
            if (setting.isGet()) {
                return "" + this.pgpHandler.isVerifyHeaders();
            }
            this.pgpHandler.setVerifyHeaders(setting.getBoolean());
        } else if (setting.matches("PGPProvider")) {
            if (setting.isGet()) {
                return this.getPgpProvider();
            }
            this.setPgpProvider(setting.getValue());
        } else if (setting.matches("PGPProviderType")) {
            if (setting.isGet()) {
                return "" + this.pgpHandler.getProviderType();
            }
            this.pgpHandler.setProviderType(setting.getInt());
        } else if (setting.matches("ValidatePGPParams")) {
            if (setting.isGet()) {
                return "" + this.pgpHandler.isValidateParams();
            }
            this.pgpHandler.setValidateParams(setting.getBoolean());
        } else if (setting.matches("LogLevel")) {
            if (setting.isGet()) {
                return "" + this.getLogLevel();
            }
            this.setLogLevel(setting.getInt());
        } else if (setting.matches("RequireEncryption")) {
            if (setting.isGet()) {
                return "" + this.isRequireEncryption();
            }
            this.setRequireEncryption(setting.getBoolean());
        } else if (setting.matches("LogOptions")) {
            if (setting.isGet()) {
                return this.getLogOptions();
            }
            // Lowercased on the way in because matchesLogOption is case-sensitive and its option
            // words are lowercase; setLogOptions called directly stores the text as given, so
            // "Status" there would not match.
            this.setLogOptions(setting.getValue().toLowerCase());
        } else if (setting.matches("RequireSignature")) {
            if (setting.isGet()) {
                return "" + this.isRequireSignature();
            }
            this.setRequireSignature(setting.getBoolean());
        } else {
            return super.handleConfig(setting);
        }
        // Any write that reaches here returns an empty string.
        return "";
    }

    @Override
    public void onMessage(String message) {
        // The chain sees every message first; the log line is written afterwards and only when the
        // status option is enabled, with FipsConfig.NEWLINE appended.
        if (this.chainedListener != null) {
            this.chainedListener.onMessage(message);
        }
        if (this.matchesLogOption(OPT_STATUS)) {
            this.logWriter.write(".log", message + FipsConfig.NEWLINE);
        }
    }

    @Override
    public void onColumns(String name, String value, String[] columns) {
        if (this.chainedListener != null) {
            this.chainedListener.onColumns(name, value, columns);
        }
    }

    @Override
    public void onWarning(String code, String message) {
        if (this.chainedListener != null) {
            this.chainedListener.onWarning(code, message);
        }
        // The flag is raised even when there is no chained listener to pass the warning on to.
        this.warned = true;
    }

    @Override
    public void onRecord(String code, String message, String detail) {
        if (this.chainedListener != null) {
            this.chainedListener.onRecord(code, message, detail);
        }
        // As with warnings, every record raises the errored flag whether or not it was forwarded.
        this.errored = true;
    }

    @Override
    public void onCount(String name, int count) {
        if (this.chainedListener != null) {
            this.chainedListener.onCount(name, count);
        }
    }

    @Override
    public void onRow(long position, int index, int count, boolean[] flags) {
        if (this.chainedListener != null) {
            this.chainedListener.onRow(position, index, count, flags);
        }
    }

    @Override
    public void onStatus(int code, String message) {
        // Status and data callbacks go to the MessageHandler delegate rather than the
        // ResultListener chain that handles the other callbacks.
        if (this.delegate != null) {
            this.delegate.onStatus(code, message);
        }
    }

    @Override
    public void onData(String name, byte[] data) {
        if (this.delegate != null) {
            this.delegate.onData(name, data);
        }
    }
}

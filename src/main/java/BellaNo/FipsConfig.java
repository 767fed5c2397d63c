package BellaNo;

/**
 * Common root of the crypto components: the process-wide FIPS switches and the setting dispatcher
 * that subclasses extend.
 */
public class FipsConfig implements ErrorListener {

    /** Set by the UseFIPSCompliantAPI setting. */
    public static boolean fipsEnabled = false;
    /** When set, algorithms outside FIPS (DES, 3DES) are refused. */
    public static boolean fipsCompliant = false;
    public static final String NEWLINE = System.lineSeparator();

    protected final byte[] emptyBytes = new byte[0];

    public FipsConfig(Object parent) {
    }

    /** Answers a read with the current value, or applies a write; unknown settings answer "". */
    protected String handleOption(OptionKey option) throws CipherException {
        if (option.has("UseFIPSCompliantAPI")) {
            if (option.isRead())
                return "" + fipsEnabled;
            fipsEnabled = option.getBooleanValue();
        }
        return "";
    }

    /** Sets "Name=value" and returns ""; "Name" alone returns the current value. */
    public String config(String setting) {
        SettingAccessor sa = new SettingAccessor(setting);
        return handleOption(new OptionKey(sa.getName(), sa.isGet() ? null : sa.getValue()));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}

package BellaNo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 step of the crypto filters: mode 1 decodes the input, any other mode encodes it.
 */
public class Base64Coder {
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];
    private int mode;

    public Base64Coder(Object owner, Object lock) {
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void process() {
        if (mode == 1)
            output = Base64.getMimeDecoder().decode(input);
        else
            output = Base64.getEncoder().encodeToString(input).getBytes(StandardCharsets.US_ASCII);
    }

    public byte[] getOutput() {
        return output;
    }
}

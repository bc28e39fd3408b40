/*
 * Data command that carries a second byte array, payload, beside the data and retry flag passed to
 * AbstractDataCommand. Its parameter string appends a hex rendering of the payload to the base
 * text, and accept dispatches it to a HexVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class BytePayloadMessage extends AbstractDataCommand {
    private final byte[] payload;

    public BytePayloadMessage(Session binder, byte[] data, boolean retryable, byte[] payload) {
        super(binder, data, retryable);
        Assert.notNull(payload);
        // A non-null payload is required, and it is kept by reference without copying.
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getParametersString() {
        // Only the first limitLength(payload.length) bytes are rendered, limitLength being
        // inherited, so long payloads are cut in this text while getPayload still returns the full
        // array.
        return super.getParametersString() + strings + new HexFormat().format(payload, 0, limitLength(payload.length));
    }

    protected void accept(EventHandler visitor) {
        ((HexVisitor)visitor).visit(this);
    }

    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once when the class initializes and placed between the base text and the hex dump.
     */
    private static final String strings = unmask(maskedChars(""));
}

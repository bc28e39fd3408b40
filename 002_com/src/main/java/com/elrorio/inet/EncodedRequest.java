/*
 * Abstract base for requests that hold a required byte payload and a boolean flag, on top of
 * BaseRequest's session and id. The payload is turned back into text by StringTools.decode with
 * the fifth static entry. getParametersString interleaves static labels with the id, the decoded
 * payload and the flag. The static strings are built at class load by running stringToChars and
 * then decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class EncodedRequest extends BaseRequest {

    private final byte[] payload;
    private final boolean includeTrailingFlag;

    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * The payload must pass Assert.notNull, while the flag is stored as given.
     */
    protected EncodedRequest(Session session, byte[] payload, boolean includeTrailingFlag) {
        super(session);

        Assert.notNull(payload);
        this.payload = payload;
        this.includeTrailingFlag = includeTrailingFlag;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Decodes again on every call and caches nothing, so each getParametersString call pays for a
     * full decode.
     */
    public String getPayloadText() {
        return StringTools.decode(payload, encodedStrings[4]);
    }

    public boolean isFlag() {
        return includeTrailingFlag;
    }

    public String getName() {
        return encodedStrings[3];
    }

    /**
     * Output order is label 0, id, label 1, payload text, label 2, flag; anything parsing this
     * string depends on that order.
     */
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer()
                .append(encodedStrings[0]).append(id)
                .append(encodedStrings[1]).append(getPayloadText())
                .append(encodedStrings[2]).append(includeTrailingFlag);
        return buffer.toString();
    }

    /**
     * Only a single-character input is altered, by XOR with 0x41.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x41);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 82, 67, 32, 63, 65, so
     * index 5 uses 82 again. The result is then interned.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 82 : i%5 == 1 ? 67 : i%5 == 2 ? 32 : i%5 == 3 ? 63 : 65)));
        }

        return (new String(x)).intern();
    }

}

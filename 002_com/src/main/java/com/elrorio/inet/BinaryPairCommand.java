/*
 * Request message that carries a key and a value as raw bytes, built either from byte arrays or
 * from strings encoded with one charset name. The string getters decode the stored bytes with that
 * same charset name, so strings round-trip through the byte form. accept hands the message to a
 * BinaryPairCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.http.protocol.messages.RequestMessage;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BinaryPairCommand extends RequestMessage {

    /**
     * Both arrays are stored as given and not copied; getKeyBytes and getValueBytes return these
     * same arrays.
     */
    private final byte keyBytes[];
    private final byte valueBytes[];
    private static final String[] strings;

    static {
        String decoded[] = new String[5];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public BinaryPairCommand(Session session, byte keyBytes[], byte valueBytes[]) {
        super(session);
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;
    }

    public BinaryPairCommand(Session session, String key, String value) {
        // Both strings are encoded with strings[4], the same charset name that getKey and getValue
        // decode with.
        this(session, StringTools.encode(key, strings[4]),
                StringTools.encode(value, strings[4]));
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getKey() {
        return StringTools.decode(keyBytes, strings[4]);
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public String getValue() {
        return StringTools.decode(valueBytes, strings[4]);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Built from requestId, inherited from RequestMessage, followed by the decoded key and
        // value, each preceded by a fixed label.
        return (new StringBuffer()).append(strings[3]).append(requestId)
                .append(strings[2]).append(getKey()).append(strings[1])
                .append(getValue()).toString();
    }

    protected void accept(EventHandler handler) {
        ((BinaryPairCommandHandler) handler).handle(this);
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 97;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 119 : 26 : i % 5 <= 2 ? 102 : i % 5 != 3 ? 97 : 64;
        return (new String(chars)).intern();
    }
}

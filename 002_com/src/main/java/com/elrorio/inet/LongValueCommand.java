/*
 * Request message that carries a single long value. Its parameter text combines the inherited
 * requestId with that value, and accept passes it to a LongValueCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.http.protocol.messages.RequestMessage;

import com.elrorio.util.event.EventHandler;

public final class LongValueCommand extends RequestMessage {

    private final long value;
    private static final String[] strings;

    static {
        String decoded[] = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public LongValueCommand(Session session, long value) {
        super(session);
        // Any long is accepted, including zero and negative values.
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Each number follows its fixed label.
        return (new StringBuffer()).append(strings[1]).append(requestId)
                .append(strings[2]).append(value).toString();
    }

    protected void accept(EventHandler handler) {
        ((LongValueCommandHandler) handler).handle(this);
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 85;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 111 : 110 : i % 5 <= 2 ? 77 : i % 5 != 3 ? 85 : 76;
        return (new String(chars)).intern();
    }
}

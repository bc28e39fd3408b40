/*
 * Abstract session command that carries a sequence number, a raw byte payload and an enabled flag.
 * getText turns the bytes into a String through StringTools.decode with the name in strings[5].
 * getParametersString joins the id, sequence, decoded text and flag with label strings built at
 * class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class SequencedMessage extends SessionCommand {

    private final long sequence;

    private final byte[] data;

    private final boolean enabled;

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("\026\035a][".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x5b);
        return ac;
    }
    static private final String strings[];

    static {
        strings = (new String[] {
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars(""))
        });
    }

    protected SequencedMessage(Session session, long sequence, byte[] data, boolean enabled) {
        super(session);
        this.sequence = sequence;
        // Only data is checked; the sequence may be any long, and the array is kept as given, so
        // getData returns the same reference.
        Assert.notNull(data);
        this.data = data;
        this.enabled = enabled;
    }

    public long getSequence() {
        return sequence;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // Decoded again on every call rather than stored.
        return StringTools.decode(data, strings[5]);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The id comes from the superclass, and getText is called each time, so the bytes are
        // decoded once per call.
        return (new StringBuffer()).append(strings[2]).append(id).append(strings[3]).append(
                sequence).append(strings[1]).append(getText()).append(strings[4]).append(enabled)
                .toString();
    }
}

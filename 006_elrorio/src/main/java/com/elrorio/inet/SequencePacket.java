/*
 * Command carrying a single long sequence number for a session. getParametersString renders the id
 * and the sequence as text, and accept dispatches the packet to a SequenceHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class SequencePacket extends Command {

    private final long sequence;

    public SequencePacket(Session binding, long sequence) {
        super(binding);
        this.sequence = sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(sequence).toString();
    }

    /**
     * The cast is unchecked; a handler of any other type raises ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SequenceHandler) eventHandler).handle(this);
    }

    /**
     * Single-character inputs get one extra XOR before xorDecode runs; longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 14;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 67 : (i % 5 == 1) ? 116 : (i % 5 == 2) ? 71 : (i % 5 == 3) ? 26 : 14));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}

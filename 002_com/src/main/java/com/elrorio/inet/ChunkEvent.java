/*
 * Command that holds a channel number and a private copy of bytes, with the session and id passed
 * on to AbstractCommand. getName reports the channel number as text. getParametersString joins two
 * strings computed at class load with the id and a hex dump of the copied bytes. accept dispatches
 * to a KeepAliveInterface handler.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ChunkEvent extends AbstractCommand {

    private final int channel;
    private final byte data[];

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars(""))
    };


    /**
     * The bytes go into a newly allocated array, so later changes to the caller's array do not
     * affect this event.
     */
    public ChunkEvent(Session session, long id, int channel, byte data[], int start, int end) {
        super(session, id);
        this.channel = channel;
        this.data = new byte[end];
        System.arraycopy(data, start, this.data, 0, this.data.length);
    }


    public int getChannel() {
        return channel;
    }


    public byte[] getData() {
        return data;
    }


    /**
     * The name is the decimal channel number; for example, channel 3 gives "3".
     */
    public String getName() {
        return Integer.toString(channel);
    }


    public String getParametersString() {
        return (new StringBuffer()).append(strings[0]).append(id).append(strings[1]).append(HexFormat.formatData(data, 0, limitLength(data.length))).toString();
    }


    /**
     * The cast throws ClassCastException if the handler is not a KeepAliveInterface.
     */
    protected void accept(EventHandler handler) {
        KeepAliveInterface kInterface = (KeepAliveInterface)handler;
        kInterface.handle(this);
    }






    /**
     * One-character inputs are XORed with 116 before decode.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 116;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 1 uses 127, and position 6 uses 127
        // again.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 79;
                    break;

                case 1: // '\001'
                    mask = 127;
                    break;

                case 2: // '\002'
                    mask = 62;
                    break;

                case 3: // '\003'
                    mask = 124;
                    break;

                default:
                    mask = 116;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


}

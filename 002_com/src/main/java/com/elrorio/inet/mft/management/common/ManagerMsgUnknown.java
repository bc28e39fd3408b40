/*
 * Stands for a message whose type code has no assembler on the session. It keeps the type code and
 * its own copy of the raw payload, so the message can still reach handlers and be shown, with at
 * most 100 payload bytes printed in hex.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg
{

    private final int type;
    private final byte data[];
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public ManagerMsgUnknown(Session session, long id, int type, byte source[], int offset, int length)
    {
        super(session, id);
        this.type = type;
        // Copies the bytes because MessageChannel reuses its read buffer for the next frame; a
        // negative length or a range past the end of source throws.
        data = new byte[length];
        System.arraycopy(source, offset, data, 0, data.length);
    }

    public int getType()
    {
        return type;
    }

    public byte[] getData()
    {
        // Returns the internal array itself, so changes made by the caller change this message.
        return data;
    }

    public String getName()
    {
        // With no known name, the decimal type code serves as the name; for example, type 9 gives
        // "9".
        return Integer.toString(type);
    }

    public String getParametersString()
    {
        // Only the first adjustSize bytes are shown, so a 250-byte payload prints 100 bytes.
        return (new StringBuffer()).append(strings[0]).append(id).append(strings[1]).append(HexFormat.formatData(data, 0, ManagerMsg.adjustSize(data.length))).toString();
    }

    /**
     * The handler must implement ManagerMsgUnknown.Handler, otherwise this throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((ManagerMsgUnknown.Handler)eventhandler).handle(this);
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 'v';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "B>Z\035v".charAt(i % 5);

        return (new String(chars)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManagerMsgUnknown msg);
    }
}

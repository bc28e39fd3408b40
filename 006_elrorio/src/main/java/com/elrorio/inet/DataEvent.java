/*
 * Command that carries a block of bytes as its payload, keeping the caller's array rather than a
 * copy. Its name and parameter text come from three fixed texts built at class load; the
 * parameters add the inherited id and a hex dump, and accept hands the event to a
 * DataEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * An event that carries a block of data.
 */
public final class DataEvent extends Command {
    private final byte[] payload;

    public DataEvent(Session session, byte[] payload) {
        super(session);
        // The payload passes through Assert.notNull before being stored; getParametersString later
        // reads payload.length with no null check of its own.
        Assert.notNull(payload);
        // Stores the caller's array, unlike CodedDataEvent, so later writes by the caller show
        // through getPayload and the hex dump.
        this.payload = payload;  
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns the name of the event.
     *
     * @return String
     */
    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id + strings[2] + HexFormat.formatData(payload, 0, limitLength(payload.length));
    }

    /**
     * Passes this event to the given handler.
     *
     * @param handler - the event listener
     */
    protected void accept(EventHandler handler) {
        ((DataEventHandler)handler).onData(this);
    }

    /**
     * Declared after the methods but filled during class initialization, before any instance
     * exists, so getName and getParametersString always find it set.
     */
    private final static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),};


    private static char[] decodeChars(String str)
    {
        int bias = 0x5f;
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            // XORs each char with a key picked by its index modulo 5 and interns the resulting
            // string.
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 95 : i % 5 == 3 ? 102 : i % 5 == 2 ? 56 : i % 5 == 1 ? 5 : 28);
            result = new String(chars).intern();
            return result;
        }
    }

}

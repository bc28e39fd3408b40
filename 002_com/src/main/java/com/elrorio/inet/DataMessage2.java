/*
 * Holds a byte payload tied to a session channel and presents it as text when asked. The text
 * constructor encodes with the charset name strings[1], and getText decodes with the same name, so
 * text round-trips. accept dispatches the message to a DataMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataMessage2 extends AbstractCommand {

    /**
     * Must not be null. It is stored as given, and getData returns the same array, so later
     * changes to the array show through both.
     */
    private final byte[] data;

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public DataMessage2(Session session, long channelID, byte[] data) {
        super(session, channelID);

        Assert.notNull(data);
        this.data = data;
    }

    public DataMessage2(Session session, String text) {
        // The channel ID comes from getChannelId(session) rather than from the caller.
        this(session, getChannelId(session), StringTools.encode(text, strings[1]));
    }


    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[1]);
    }


    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();

        // Output is a label, the session, a separator and then the decoded text. The bytes are
        // decoded on every call.
        sb.append(strings[2]).append(session).append(strings[3]);
        sb.append(getText());

        return sb.toString();
    }


    protected void accept(EventHandler handler) {
        ((DataMessageHandler)handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if(c.length == 1)
            c[0] = (char)(c[0] ^ 77);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key cycles 111, 34, 68, 21, 77 by i % 5, and the array is changed in place.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 111 : ((i % 5) == 1 ? 34 : ((i % 5) == 2 ? 68 : ((i % 5) == 3 ? 21 : 77))));

        return new String(d).intern();
    }
}

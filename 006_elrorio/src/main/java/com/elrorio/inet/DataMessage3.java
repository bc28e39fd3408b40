/*
 * A request message that carries a byte payload and a FileAttributes2 header, both required to be
 * non-null. It can be built from raw bytes with an explicit request id, or from text, which is
 * encoded with table entry 1 and given the session's next id. getText decodes with that same
 * entry, so text round-trips. accept hands the message to a MessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataMessage3 extends AbstractCommand {

    private final byte[] data;
    private final FileAttributes2 header;

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        108, 59, 96, 93, 22
    };

    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    public DataMessage3(Session session, long requestId, byte[] data, FileAttributes2 header) {
        super(session, requestId);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(header);
        this.header = header;
    }

    public DataMessage3(Session session, String text, FileAttributes2 header) {
        // The id comes from nextId(session), and the text is encoded with the same table entry
        // that getText decodes with. Changing one entry without the other breaks the round trip.
        this(session, nextId(session), StringTools.encode(text, strings[1]), header);
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[1]);
    }

    public FileAttributes2 getHeader() {
        return header;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The summary joins the id, the decoded text and the header, separated by table entries 2,
        // 3 and 4.
        return (new StringBuffer()).append(strings[2]).append(id).append(strings[3]).append(getText()).append(strings[4]).append(header).append("").toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((MessageHandler) eventhandler).handle(this);
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

}

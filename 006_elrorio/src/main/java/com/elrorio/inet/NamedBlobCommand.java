/*
 * A command holding a byte payload. The payload is either given directly along with a request id,
 * or built from text passed through StringTools.encode with the strings[0] argument. getText
 * decodes the payload with that same argument, so the text round-trips through getData and
 * getText. getParametersString reports the id and the text. accept hands the command to a
 * CommandHandler2.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class NamedBlobCommand extends AbstractCommand {
    private final byte[] data;
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        String string3 = "";
        String string4 = "";
        strings = new String[]{NamedBlobCommand.xorDecode(NamedBlobCommand.toXorChars(string)),
                               NamedBlobCommand.xorDecode(NamedBlobCommand.toXorChars(string2)),
                               NamedBlobCommand.xorDecode(NamedBlobCommand.toXorChars(string3)),
                               NamedBlobCommand.xorDecode(NamedBlobCommand.toXorChars(string4))};
    }

    /**
     * data must not be null; the array reference is stored as given and returned by getData.
     */
    public NamedBlobCommand(Session ownerSession, long requestId, byte[] data) {
        super(ownerSession, requestId);
        Assert.notNull(data);
        this.data = data;
    }

    public NamedBlobCommand(Session ownerSession, String text) {
        // The id is drawn from nextId on the owner session before the main constructor runs.
        this(ownerSession, nextId(ownerSession), StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Output order is strings[2], the id, strings[3], then the decoded text.
        StringBuffer result = new StringBuffer(strings[2]);
        result.append(id).append(strings[3]).append(getText());
        return result.toString();
    }

    /**
     * The handler must be a CommandHandler2, or this cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandHandler2) handler).handleNamedBlob(this);
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^124);
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "\u001a#!X|".charAt(i%5));
        }
        return new String(chars).intern();
    }
}

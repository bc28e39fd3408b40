/*
 * Immutable command that carries a byte payload and a required FileAttributes destination, tagged
 * with a request id through AbstractCommand. Text given to the second constructor is encoded to
 * bytes by StringTools, using the first static string as the encoding argument. getText decodes
 * with the same entry, so the text round-trips through getData. accept hands the command to the
 * handler after casting it to FileCompletionListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataPacket2 extends AbstractCommand {

    private final byte[] data;
    private final FileAttributes destination;

    /**
     * Filled once at class initialization: each entry goes through stringToChars and then
     * decodeString, so the helper methods must stay static and side-effect free.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    public DataPacket2(Session session, long requestId, byte[] data, FileAttributes destination) {
        super(session, requestId);

        // Both references are checked with Assert.notNull before being stored, and the stored
        // array is the caller's own instance.
        Assert.notNull(data);
        this.data = data;

        Assert.notNull(destination);
        this.destination = destination;
    }

    public DataPacket2(Session session, String data, FileAttributes destination) {
        // Allocates a fresh id from the session through nextId, so every command built from text
        // gets a new id.
        this(session, nextId(session), StringTools.encode(data, encodedStrings[0]), destination);
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(this.data, encodedStrings[0]);
    }

    public FileAttributes getDestination() {
        return destination;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return new StringBuffer()
                .append(encodedStrings[4]).append(requestId)
                .append(encodedStrings[2]).append(getText())
                .append(encodedStrings[3]).append(destination).append("").toString();
    }

    /**
     * A handler that is not a FileCompletionListener raises ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((FileCompletionListener)handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x61; empty and longer inputs pass
     * through untouched.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x61);
        }

        return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each char with a key picked by index mod 5 from 97,
     * 118, 64, 74, 97. For example, index 7 uses 64. The result is interned, so equal results
     * share one instance.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 97 : i%5 == 1 ? 118 : i%5 == 2 ? 64 : i%5 == 3 ? 74 : 97)));
        }

        return (new String(x)).intern();
    }

}

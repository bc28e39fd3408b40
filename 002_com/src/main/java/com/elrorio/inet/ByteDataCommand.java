/*
 * Command that carries a byte payload together with its file attributes. Its id is either passed
 * in or taken from nextId for the session. getParametersString renders the payload as hex, and
 * accept passes the command to a ByteDataCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ByteDataCommand extends AbstractCommand {

    /**
     * Neither field may be null, and the payload array is kept by reference.
     */
    private final byte data[];
    private final FileAttributes metadata;
    private static final String strings[];

    static {
        String decoded[] = new String[4];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public ByteDataCommand(Session session, long requestId, byte data[], FileAttributes metadata) {
        super(session, requestId);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(metadata);
        this.metadata = metadata;
    }

    public ByteDataCommand(Session session, byte data[], FileAttributes metadata) {
        // Takes its id from nextId(session) instead of accepting one from the caller.
        this(session, nextId(session), data, metadata);
    }

    public byte[] getData() {
        return data;
    }

    public FileAttributes getMetadata() {
        return metadata;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new HexFormat is created on each call; the metadata is appended through its string
        // form.
        return (new StringBuffer()).append(strings[3]).append(requestId)
                .append(strings[1]).append((new HexFormat()).format(data))
                .append(strings[2]).append(metadata).append("").toString();
    }

    protected void accept(EventHandler handler) {
        ((ByteDataCommandHandler) handler).handle(this);
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        // Only single-character input gets this extra XOR with 61.
        if (chars.length == 1)
            chars[0] ^= 61;
        return chars;
    }

    // Reverses the XOR string obfuscation with a five-value key.
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; i < length; i++)
            chars[i] ^= i % 5 <= 1 ? i % 5 != 0 ? 85 : 71 : i % 5 <= 2 ? 6 : i % 5 != 3 ? 61 : 47;
        return (new String(chars)).intern();
    }
}

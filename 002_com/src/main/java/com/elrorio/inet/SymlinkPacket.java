/*
 * A message of type 0x14 that carries a link path and a target path. readFrom reads an unsigned
 * 32-bit request id and then the two strings in link, target order. writeTo writes them in that
 * same order after the Message header. accept requires a ServerMessageVisitor and returns the
 * message that its visitSymlink produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SymlinkPacket
        extends Message {

    public static final int TYPE = 0x14;

    private final String linkPath;
    private final String targetPath;

    public static Message readFrom(InputStream is) throws IOException {
        long id = UnsignedInt.readUIntStrict(is);
        // Java evaluates constructor arguments left to right, so the first string read from the
        // stream always becomes linkPath.
        Message m = new SymlinkPacket(BytesCodec2.readString(is),
                BytesCodec2.readString(is));
        m.setRequestId(id);
        return m;
    }

    /**
     * Both paths must be non-null. No check is made that they are distinct or non-empty.
     */
    public SymlinkPacket(String linkPath, String targetPath) {
        super(TYPE);
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream os) throws IOException {
        // The order here must match readFrom, or the receiver swaps link and target.
        super.writeTo(os);
        BytesCodec2.writeString(linkPath, os);
        BytesCodec2.writeString(targetPath, os);
    }

    public Message accept(MessageVisitor v) throws IOException {
        // A null visitor is rejected. A visitor that is not a ServerMessageVisitor fails the cast
        // with ClassCastException.
        Assert.notNull(v);
        return ((ServerMessageVisitor) v).visitSymlink(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Output order is label s[2], then s[1] and the link path, then s[0] and the target path.
        // When Event.debugMode is set, each call also increments LocalizedMessage.debugLevel.
        sb.append(s[2]);
        sb.append(s[1]).append(linkPath);
        sb.append(s[0]).append(targetPath);
        String s1 = sb.toString();
        if (Event.debugMode) {
            int next = LocalizedMessage.debugLevel + 1;
            LocalizedMessage.debugLevel = next;
        }
        return s1;
    }

    /**
     * Reverses a position-keyed XOR on the array in place, using five masks chosen by index mod 5,
     * and returns the interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = '?';
                    break;

                case 1: // '\001'
                    mask = '6';
                    break;

                case 2: // '\002'
                    mask = '\017';
                    break;

                case 3: // '\003'
                    mask = 'p';
                    break;

                default:
                    mask = 'Q';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : 'Q';
        return chars;
    }

    /**
     * The three toString labels, built once when the class loads.
     */
    private static final String[] s = new String[]{
            decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };

}

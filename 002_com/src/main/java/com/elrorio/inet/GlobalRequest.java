/*
 * A packet of type 80 that carries a name, a reply-requested flag and trailing raw data. readFrom
 * parses the name as a length-prefixed chunk decoded with labels[0], then a one-byte boolean, then
 * every remaining byte. writeTo writes the Packet header through super and then the same three
 * fields in the same order, so the two must stay in step. Visitors receive it through accept.
 */
package com.elrorio.inet;

import com.elrorio.inet.j.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GlobalRequest extends Packet {

    public static final int TYPE_CODE = 80;

    private final String name;

    private final boolean replyRequested;

    private final byte[] data;

    /**
     * labels[0] is the charset for the name in both directions; indices 1 to 3 are the toString
     * prefix and field captions.
     */
    private static final String[] labels = { decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")) };

    public static GlobalRequest readFrom(InputStream inputStream)
            throws IOException {
        Assert.notNull(inputStream);
        String name = new String(BytesCodec2.readChunk(inputStream),
                labels[0]);
        boolean replyRequested = BooleanWrapper.readBoolean(inputStream);
        // The trailing data is sized by available(), so all of it is captured only when the stream
        // reports every remaining byte, as a ByteArrayInputStream over one packet does.
        byte[] data = new byte[inputStream.available()];
        ByteReader.readFully(data, inputStream);
        return new GlobalRequest(name, replyRequested, data);
    }

    /**
     * name must be non-null. data is not checked here but must be non-null for writeTo.
     */
    public GlobalRequest(String name, boolean replyRequested, byte[] data) {
        // Passes the same value as TYPE_CODE.
        super(80);
        Assert.notNull(name);
        this.name = name;
        this.replyRequested = replyRequested;
        this.data = data;
    }

    /**
     * The header comes first, then name, flag and data, in the order readFrom expects.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        BytesCodec2.writeChunk(name.getBytes(labels[0]), os);
        BooleanWrapper.writeBoolean(replyRequested, os);
        os.write(data);
    }

    public String getName() {
        return name;
    }

    public boolean wantReply() {
        return replyRequested;
    }

    /**
     * Returns the stored array itself, so changes to it affect this packet.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Joins the prefix, the captioned name and the captioned flag; data is not included.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[1]);
        buffer.append((new StringBuffer(labels[2])).append(name)
                .toString());
        buffer.append((new StringBuffer(labels[3]))
                .append(replyRequested).toString());
        return buffer.toString();
    }

    /**
     * Rejects a null visitor before double dispatch to visit(GlobalRequest).
     */
    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * Only a one-character input is XORed here, with 81, before the per-index keys.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 81;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 88;
                    break;
                case 1:
                    chars[i] ^= 100;
                    break;
                case 2:
                    chars[i] ^= 7;
                    break;
                case 3:
                    chars[i] ^= 32;
                    break;
                default:
                    chars[i] ^= 81;
                    break;
            }
        }
        return new String(chars).intern();
    }
}

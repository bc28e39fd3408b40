/*
 * Message with type id 11 that carries one non-null path. readFrom parses a strict unsigned-int
 * correlation id and then a string, and builds the message through the private constructor.
 * writeTo writes the base message fields and then the path. accept hands the message to a Visitor
 * for double dispatch.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage5 extends Message {

    /**
     * Passed to the base constructor, so every instance carries this type.
     */
    public static final int TYPE_ID = 11;

    private final String path;
    private static final String prefix = decodeText(toChars(""));

    public static Message readFrom(InputStream in) throws IOException {
        // The id comes before the path, so the stream must hold them in that order.
        long correlationId = LongIO.readUIntStrict(in);
        String path = BytesCodec2.readString(in);
        return new PathMessage5(correlationId, path);
    }

    /**
     * Chains to the public constructor so the null check and type id still apply, then sets the
     * parsed correlation id.
     */
    private PathMessage5(long correlationId, String path) {
        this(path);
        setRequestId(correlationId);
    }

    public PathMessage5(String path) {
        super(TYPE_ID);
        // A null path fails here, for both built and parsed messages.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Base fields are written first and the path last.
        super.writeTo(out);
        BytesCodec2.writeString(path, out);
    }

    @Override
    public Message accept(Visitor visitor) throws IOException {
        // A null visitor is rejected before dispatch.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Prefixes the path with a decoded label.
     */
    public String toString() {
        return (new StringBuffer(prefix)).append(path).toString();
    }

    /**
     * Only a one-character input is altered, by XOR with 0x1f.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * XORs by index mod 5 over five keys; indexes 0 and 3 share 0x60. The result is interned.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x60;
                break;
            }
            case 1: {
                key = 0x5c;
                break;
            }
            case 2: {
                key = 0x79;
                break;
            }
            case 3: {
                key = 0x60;
                break;
            }
            default:
                key = 0x1f;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}

/*
 * A Message of type code 15 that carries one non-null path string. writeTo emits the base Message
 * fields and then the path. readFrom reads an id followed by the path and uses the private
 * constructor to restore that id. toString puts a constant built at class load in front of the
 * path.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2 extends Message {
    public static final int TYPE_CODE = 15;
    private static final String message;

    static {
        {
            message =
                    decode(prepare(""));
        }
    }

    private final String path;

    /**
     * Used only by readFrom. It delegates to the public constructor for the type code and the null
     * check, then sets the id that was read from the stream.
     */
    private PathMessage2(final long id, final String path) {
        this(path);
        setId(id);
    }

    public PathMessage2(final String path) {
        super(TYPE_CODE);
        // A null path is rejected here, so getPath, writeTo and toString never see null.
        Assert.notNull(path);
        this.path = path;
    }

    public static Message readFrom(final InputStream src) throws IOException {
        // Arguments are evaluated from left to right, so the strict unsigned id is read before the
        // path string.
        return new PathMessage2(UnsignedInt.readUIntStrict(src),
                BytesCodec2.readString(src));
    }

    public String getPath() {
        return path;
    }

    public void writeTo(final OutputStream dst) throws IOException {
        super.writeTo(dst);
        // The path is appended after whatever super.writeTo emits, matching readFrom, which takes
        // the path after the id.
        BytesCodec2.writeString(this.path, dst);
    }

    public Message accept(final Visitor visitor) throws IOException {
        Assert.notNull(visitor);
        // Double dispatch: the visitor selects its overload for PathMessage2, and the message it
        // returns becomes the result.
        return visitor.visit(this);
    }

    public String toString() {
        return message + this.path;
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'N';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 'K';
                    break;
                case 1:
                    key = ')';
                    break;
                case 2:
                    key = '\031';
                    break;
                case 3:
                    key = ')';
                    break;
                default:
                    key = 'N';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}

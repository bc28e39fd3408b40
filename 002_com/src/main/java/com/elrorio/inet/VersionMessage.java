/*
 * Message of type 1 that carries an int version. writeTo emits the type through
 * ByteCodec.writeUnsigned and then the version, while readFrom reads only the int. A caller
 * reading a written message must therefore consume the type byte before calling readFrom. accept
 * hands this message to a visitor and returns the visitor's reply message.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a protocol version.
 */
public class VersionMessage extends Message implements Visitable2 {

    /**
     * Type code given to super for every instance; it is separate from the version value the
     * message carries.
     */
    public static final int VERSION = 1;

    public static Message readFrom(InputStream input) throws IOException {
        // The value is not checked, so zero and negative versions are kept as read.
        int version = IntegerCodec.readInt(input);
        return new VersionMessage(version);
    }

    public VersionMessage(int version) {
        super(VERSION);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void writeTo(OutputStream output) throws IOException {
        // This field order sets the wire layout: the type first, then the version int.
        Assert.notNull(output);
        ByteCodec.writeUnsigned(type, output);
        IntegerCodec.writeInt(version, output);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        // Appends the version to a prefix label; for example, version 3 gives that label followed
        // by 3.
        return strings + version;
    }

    private final int version;

    private static final String strings;

    // Mask: 0x3e
    static {
        strings = decodeXor(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x3e;
        }
        return c;
    }

    /**
     * In-place XOR by index mod 5; for example, index 4 uses k4 = 0x3e, and the result is
     * interned.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0x48;
        final int k1 = 0x7c;
        final int k2 = 0x1b;
        final int k3 = 0x6b;
        final int k4 = 0x3e;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    c[i] ^= k0;
                    break;
                }
                case 1: {
                    c[i] ^= k1;
                    break;
                }
                case 2: {
                    c[i] ^= k2;
                    break;
                }
                case 3: {
                    c[i] ^= k3;
                    break;
                }
                default: {
                    c[i] ^= k4;
                    break;
                }
            }
        }
        return new String(c).intern();
    }
}

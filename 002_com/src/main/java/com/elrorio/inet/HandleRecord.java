/*
 * Message of type 10 carrying a handle as raw bytes plus a Value of attributes. readFrom reads an
 * unsigned id, the handle and the attributes in that order; writeTo leaves the header to
 * Message.writeTo and then writes the handle and the attributes. Reading and writing must change
 * together to keep the wire layout matching.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message carrying a file handle and its attributes.
 */
public class HandleRecord extends Message {

    public static final int TYPE = 10;

    /**
     * The id comes first and is applied with setId after construction, because the constructor
     * takes no id.
     */
    public static Message readFrom(InputStream in) throws IOException {
        long id = UnsignedInt.readUIntStrict(in);

        byte[] handle = BytesCodec2.readString(in);
        Value attrs = Value.read(in);

        Message result = new HandleRecord(handle, attrs);
        result.setId(id);
        return result;
    }

    /**
     * getHandle returns this array itself, so changes made through it show in the record.
     */
    private final byte[] handle;
    private final Value attrs;

    private static final String[] strings;

    static {
        String[] x = {
                "",
                "", "",
        };

        strings = new String[] {decode(toChars(x[0])), decode(toChars(x[1])),
                decode(toChars(x[2])), };
    }

    public HandleRecord(byte[] handle, Value attrs) {
        super(TYPE);
        // Null values are rejected here, so writeTo and toString use both fields without checks.
        Assert.notNull(handle);
        Assert.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public Value getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeString(handle, out);
        attrs.writeTo(out);
    }

    /**
     * The overload of visit chosen is the one for HandleRecord, fixed by the static type of this.
     */
    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        // Handle bytes print as signed decimals separated by spaces, so {1, -2} gives "1 -2"; when
        // Value.firstOnly is set the loop stops after the first byte, leaving "1 " with its
        // trailing space.
        boolean firstOnly = Value.firstOnly;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(strings[2]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (firstOnly) {
                break;
            }
        }
        sb.append(strings[1]).append(attrs);
        return sb.toString();
    }

    /**
     * Only a one-character input is XORed before decode.
     */
    private static char[] toChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x43;
        }
        return s_;
    }

    /**
     * XORs each char in place by position modulo 5 and interns the result.
     */
    private static String decode(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = 0x43;
            switch (i % 5) {
                case 0:
                    t = 0x70;
                    break;
                case 1:
                    t = 0x69;
                    break;
                case 2:
                    t = 0x18;
                    break;
                case 3:
                    t = 0x67;
                    break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }
}

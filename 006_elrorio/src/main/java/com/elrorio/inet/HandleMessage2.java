/*
 * A protocol message with type code 8 that carries an opaque byte handle. readFrom parses a
 * request id and then the handle bytes from a stream. writeTo emits whatever Message.writeTo
 * writes, followed by the handle. accept dispatches to the visitor's visitHandle.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage2 extends Message {
    public static final int typeCode = 8;
    private final byte[] handle;
    private static final String[] strings;
    static {
        String string = "";
        String string2 = "";
        strings = new String[]{HandleMessage2.xorDecode(HandleMessage2.toXorChars(string)),
                               HandleMessage2.xorDecode(HandleMessage2.toXorChars(string2))};
    }

    /**
     * The request id is read before the byte string and set after construction, because the
     * constructor takes only the handle.
     */
    public static Message readFrom(InputStream in) throws IOException {
        long transactionId = UnsignedInt.readUIntStrict(in);
        byte[] handle = BytesCodec2.readByteString(in);
        Message m = new HandleMessage2(handle);
        m.setRequestId(transactionId);
        return m;
    }

    public HandleMessage2(byte[] handle) {
        // Passes the same value as typeCode, so the two must be kept in step.
        super(8);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeByteString(handle, out);
    }

    public Message accept(Visitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visitHandle(this);
    }

    public String toString() {
        // The shared counter is read once, so the whole loop sees a single value of it.
        int flag = Attributes.debugCounter;
        StringBuffer sb = new StringBuffer(strings[0]);
        sb.append(strings[1]);
        int i = 0;
        // Each byte is appended as a signed decimal, with one space between bytes and none after
        // the last. For the bytes {1, -2} the tail is "1 -2".
        while (i < handle.length) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            i++;
            // a non-zero shared counter stops after the first byte
            if (flag != 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * A one-character input has that character XORed with 116; longer inputs go to xorDecode
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0]^116);
        }
        return chars;
    }
    /**
     * XORs each character in place with a five-character key, cycling by index mod 5, and interns
     * the result.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        int j = chars.length; for (char[] cArr = chars; j > i; i++) {
            cArr[i] = (char) (cArr[i]^ "\u0010m>Jt".charAt(i%5));
        }
        return new String(chars).intern();
    }
}

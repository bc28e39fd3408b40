package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PathMessage
 */
public class PathMessage3 extends Message {

    /**
     * The type code for this message
     */
    public final static int typeCode = 19;

    private final String path;

    private final static String header = xorString(xorChars(""));

    /**
     * Read a message from the input stream.
     *
     * @param in the source of the message bytes
     * @return the complete unmarshalled message
     * @throws IOException if an I/O error occurs
     */
    public static Message readFrom(InputStream in) throws IOException {
        long len = UnsignedInt.readUIntStrict(in);

        // Message text
        String text = BytesCodec2.readString(in);

        Message msg = new PathMessage3(text);
        msg.setLength(len);
        return msg;
    }

    /**
     * Create a message
     * @param path the path
     */
    public PathMessage3(String path) {
        super(typeCode);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Get the path
     * @return the string
     */
    public String getPath() {
        return path;
    }

    /**
     * Write the message to the output stream.
     *
     * @param out the output stream
     * @throws IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeString(path, out);
    }

    public Message accept(Visitor visitor) throws IOException {
        Assert.notNull(visitor);
        return ((RequestVisitor2)visitor).visit(this);
    }

    public String toString() {
        return new StringBuffer()
                .append(header)
                .append(path)
                .toString();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String xorString(char[] ca) {
        for (int i = 0; i < ca.length; i++) {
            ca[i] ^= i % 5 == 0 ? 5 : i % 5 == 1 ? 120 : i % 5 == 2 ? 100 : i % 5 == 3 ? 66 : 64;
        }
        return new String(ca).intern();
    }
}

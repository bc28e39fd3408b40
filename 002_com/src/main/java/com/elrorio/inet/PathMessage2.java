package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public class PathMessage2 extends Message implements Visitable2 {
    public static final int TYPE_ID = 11;

    private final String path;

    private final static String prefix = xorDecode(toXorChars(""));


    public static Message readFrom(InputStream in) throws IOException {
        long version = UnsignedInt.readUIntStrict(in);
        String path = BytesCodec2.readString(in);
        return new PathMessage2(version, path);
    }

    private PathMessage2(long argVersion, String argPath) {
        this(argPath);
        setVersion(argVersion);
    }

    public PathMessage2(String argPath) {
        super(TYPE_ID);
        Assert.notNull(argPath);
        this.path = argPath;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeString(path, out);
    }

    public Message accept(MessageVisitor4 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(path);
        return buffer.toString();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("|t\u000Cc&".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}

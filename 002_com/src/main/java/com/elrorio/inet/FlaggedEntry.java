package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data packet {@link PathPacket2} implementation carrying
 * a flags instance.
 * @see PathPacket2
 * @see CodecContext
 */
public class FlaggedEntry extends PathPacket2 {

    private final CodecContext flags;
    private static final String separator = xorDecode(xorPrepare(""));

    /**
     * Creates new instance by reading object data from the provided
     * input stream.
     * @param in input stream to read object data from
     * @throws IOException if error occurs while reading object data
     */
    public static Message readFrom(InputStream in) throws IOException {
        long id = UnsignedInt.readUIntStrict(in);
        Message impl = new FlaggedEntry(BytesCodec2.readString(in),
                (CodecContext) CodecContext.readFrom(in));
        impl.setId(id);
        return impl;
    }

    /**
     * Creates new instance with the provided parameters.
     * @param path path of associated resource
     * @param flags flags data
     */
    public FlaggedEntry(String path, CodecContext flags) {
        super(path);
        Assert.notNull(flags);
        this.flags = flags;
    }

    /**
     * Returns flags data.
     * @return flags data
     */
    public CodecContext getFlags() {
        return flags;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        flags.writeTo(out);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(separator).append(flags);
        return buffer.toString();
    }

    private static char[] xorPrepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 1;
        return chars;
    }


    private static String xorDecode(char[] source) {
        for (int i = 0, len = source.length; i < len; i++) {
            source[i] = (char) (source[i] ^
                    (((i % 5 == 0) ? 1 :
                            ((i % 5 == 1) ? 51 :
                                    ((i % 5 == 2) ? 127 :
                                            ((i % 5 == 3) ? 57 : 1)))
                    )));
        }
        String out = new String(source);
        return out.intern();
    }

}

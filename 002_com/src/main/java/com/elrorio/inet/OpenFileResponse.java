package com.elrorio.inet;

import com.elrorio.inet.messages.PacketReader;
import com.elrorio.inet.messages.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenFileResponse extends Packet {
    /**
     * Type code of this packet.
     */
    public static final int typeCode3 = 6;
    private final String serviceName;
    private static final String[] strings;

    static {
        strings = new String[]{toMaskedChars(decrypt("")),
                toMaskedChars(decrypt(""))};
    }

    /**
     * Static constructor that deserializes an
     * {@link OpenFileResponse} from an underlying
     * data stream. On a read error a response with an
     * empty service name is returned.
     *
     * @param in the data stream from which to read the response.
     */
    public static OpenFileResponse readFrom(InputStream in) {
        Assert.notNull(in);
        try {
            final String serviceName = new String(BytesCodec2.readBytes(in), strings[0]);
            return new OpenFileResponse(serviceName);
        } catch (IOException e) {
            return new OpenFileResponse("");
        }
    }

    public static Packet readFrom(PacketReader in) {
        Assert.notNull(in);
        try {
            final String serviceName = in.readString();
            return new OpenFileResponse(serviceName);
        } catch (IOException e) {
            return new OpenFileResponse("");
        }
    }

    /**
     * Constructs a {@link OpenFileResponse} instance.
     * Arguments must not be null.
     */
    public OpenFileResponse(String serviceName) {
        super(6);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Returns the service name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Writes the binary representation of this instance to
     * the given {@link OutputStream}.
     *
     * @param out the data stream to write to.
     * @throws java.io.IOException            if an I/O error occurs.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeBytes(serviceName.getBytes(strings[0]), out);
    }

    public void writeTo(PacketWriter out) throws IOException {
        super.writeTo(out);
        out.writeString(serviceName);
    }

    public String toString() {
        return new StringBuffer().append(strings[1]).append(serviceName).toString();
    }

    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 94;
        }
        return chars;
    }

    private static String toMaskedChars(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 31;
            case 1:
                return 16;
            case 2:
                return 39;
            case 3:
                return 98;
            default:
                return 94;
        }
    }
}

/*
 * A packet with type code 81 whose body is an opaque byte array. readFrom builds one from as many
 * bytes as the stream reports available. writeTo emits the Packet superclass output followed by
 * the raw bytes with no length between them, so the stream, not the packet, decides where the body
 * ends. accept dispatches to a MessageVisitor3, and toString returns a constant string.
 */
package com.elrorio.inet;

import com.elrorio.inet.j.ByteReader;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacket3 extends Packet {

    //~ Static fields/initializers ---------------------------------------------

    public static final int TYPE_CODE = 81;

    private static final String strings = decodeString(decodeChars(""));

    //~ Instance fields --------------------------------------------------------

    private final byte[] data;

    //~ Constructors -----------------------------------------------------------

    public static DataPacket3 readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The size comes from available(), so the packet holds only what the stream reports as
        // readable without blocking at that moment; a stream that reports 0 gives an empty packet.
        byte[] data = new byte[in.available()];
        ByteReader.readFully(data, in);
        return new DataPacket3(data);
    }

    public DataPacket3(byte[] data) {
        super(TYPE_CODE);

        Assert.notNull(data);
        // The array is stored without a copy, so a caller's later changes show in this packet, and
        // getData returns this same array.
        this.data = data;
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The superclass output goes first and the body follows directly after it.
        super.writeTo(out);
        out.write(data);
    }

    public byte[] getData() {
        return data;
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        // Double dispatch: the visitor receives this packet through its DataPacket3 overload.
        visitor.visit(this);
    }

    public String toString() {
        return strings;
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        // XORs a lone character with 32, the same value as the fifth key in decodeString's cycle.
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 32);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // The key cycles through five values by i % 5; the input array is modified in place and
        // then wrapped in an interned String.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x28;
                break;
            case 1:
                key = 0x6c;
                break;
            case 2:
                key = 0x34;
                break;
            case 3:
                key = 0x02;
                break;
            default:
                key = 0x20;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}

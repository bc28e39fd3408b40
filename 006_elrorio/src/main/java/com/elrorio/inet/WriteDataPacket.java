/*
 * Message of type 6 that carries a handle, a 64-bit offset and a block of data. writeTo emits the
 * base header through the superclass, then the handle as length-prefixed bytes, the offset as a
 * 64-bit value and the data as length-prefixed bytes. readFrom reads a request id, then the same
 * three fields, and sets the id on the rebuilt message. accept passes the packet to a visitor and
 * returns the visitor's reply message.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WriteDataPacket
    extends Message {

    public WriteDataPacket(byte[] handle, long offset, byte[] data)
    {
        super(6);
        Assert.notNull(handle);
        Assert.notNull(data);
        // Arrays are stored by reference, so changing them after construction changes what writeTo
        // sends.
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    public long getOffset()
    {
        return offset;
    }

    public byte[] getData()
    {
        return data;
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        super.writeTo(out);
        BytesCodec2.writeBytes(handle, out);
        Uint64.writeUint64(offset, out);
        BytesCodec2.writeBytes(data, out);
    }

    public Message accept(Visitor visitor)
        throws IOException
    {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(labels[1]);
        buf.append(labels[0]);
        // Handle bytes appear as signed decimals separated by single spaces, e.g. {1, -2} gives "1
        // -2"; data bytes are omitted.
        for(int i = 0; i < handle.length; i++)
        {
            buf.append(handle[i]);
            if(i < handle.length - 1)
                buf.append(' ');
        }

        buf.append(labels[2]).append(offset);
        return buf.toString();
    }

    public static Message readFrom(InputStream in)
        throws IOException
    {
        // readFrom consumes a request id before the handle, whereas writeTo leaves everything
        // before the handle to super.writeTo.
        long requestId = UnsignedInt.readUIntStrict(in);
        // Java evaluates arguments left to right, so handle, offset and data are read in stream
        // order.
        Message pkt = new WriteDataPacket(BytesCodec2.readBytes(in),
            Uint64.readLongValue(in), BytesCodec2.readBytes(in));
        pkt.setRequestId(requestId);
        return pkt;
    }

    public static final int typeCode = 6;
    private final byte handle[];
    private final long offset;
    private final byte data[];
    private static final String labels[] = {
        decode(decode("")), decode(decode("")),
        decode(decode(""))
    };

    /**
     * One-character input is XORed with 46 first; longer input is unchanged.
     */
    private static char[] decode(String s) {
        char[] carr = s.toCharArray();

        if (carr.length == 1) {
            carr[0] = ((char) (carr[0] ^ 46));
        }

        return carr;
    }

    /**
     * XORs each character in place with masks 29, 93, 16, 18 and 46 by index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] carr) {
        for (int i = 0, max = carr.length; i < max; i++) {
            int mask;

            switch (i % 5) {
                case 0: mask = 29; break;
                case 1: mask = 93; break;
                case 2: mask = 16; break;
                case 3: mask = 18; break;
                default: mask = 46; break;
            }

            carr[i] = (char) (carr[i] ^ mask);
        }

        return new String(carr).intern();
    }

}

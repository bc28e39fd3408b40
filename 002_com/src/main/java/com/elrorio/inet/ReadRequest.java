/*
 * Represents a message of TYPE 5 that carries a handle, a long offset and an int length. readFrom
 * parses an id followed by those three fields. writeTo lets the Message base write first and then
 * appends the handle, offset and length in that order. accept hands the message to a StartupFlags
 * visitor, and toString renders the three fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadRequest
        extends Message
        implements Visitable2
{
    public final static int TYPE = 5;

    public static Message readFrom(InputStream in)
            throws IOException
    {
        // Fields are consumed strictly in stream order: id, handle, offset, then length.
        long id = UnsignedInt.readUIntStrict(in);
        byte[] handle = BytesCodec2.readString(in);
        long offset = UnsignedLong.readLong(in);
        int length = UnsignedInt.readInt(in);
        return new ReadRequest(id, handle, offset, length);
    }

    private final byte[] handle;
    private final long offset;
    private final int length;

    public ReadRequest(long id,
                       byte[] handle,
                       long offset,
                       int length)
    {
        // Delegates to the three-argument constructor and then sets the id, so the type is set and
        // the null check runs before the id is assigned.
        this(handle, offset, length);
        setId(id);
    }

    public ReadRequest(byte[] handle,
                       long offset,
                       int length)
    {
        super(TYPE);
        Assert.notNull(handle);
        // The array is stored as given and getHandle returns that same array, so later changes
        // made through either reference are visible here. Offset and length are not range-checked.
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    public long getOffset()
    {
        return offset;
    }

    public int getLen()
    {
        return length;
    }

    public void writeTo(OutputStream out)
            throws IOException
    {
        // Base fields go first, and the three fields follow in the same order readFrom reads them
        // after the id.
        super.writeTo(out);
        BytesCodec2.writeString(handle, out);
        UnsignedLong.writeLong(offset, out);
        UnsignedInt.writeInt(length, out);
    }

    public Message accept(StartupFlags visitor)
            throws IOException
    {
        Assert.notNull(visitor);
        // Double dispatch: the visitor overload for ReadRequest is chosen at compile time from the
        // static type of this.
        return visitor.visit(this);
    }

    public String toString()
    {
        boolean event = Value.enabled;

        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(strings[2]);
        for (int i = 0; i < handle.length; i++) {
            // A byte is appended as a signed decimal number, with a single space between values
            // and none after the last, so {1,-2} gives "1 -2".
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (event) {
                break;
            }
        }
        sb.append(strings[3]).append(offset);
        sb.append(strings[1]).append(length);
        return sb.toString();
    }

    /**
     * Text pieces for toString: entries 0 and 2 come before the handle bytes, entry 3 before the
     * offset and entry 1 before the length.
     */
    private final static String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x78;
        return xored;
    }


    private static String decodeString(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x7b;
                    break;
                case 1:
                    xorCar = (char)0x77;
                    break;
                case 2:
                    xorCar = (char)0x47;
                    break;
                case 3:
                    xorCar = (char)0x43;
                    break;
                default:
                    xorCar = (char)0x78;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}

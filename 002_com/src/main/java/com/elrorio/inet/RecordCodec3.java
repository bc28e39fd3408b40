/*
 * Binary codec with type id 5 for a single event class, which is loaded by name on the first
 * getClasses call. write and read use one field order: unsigned-int id, byte data, long offset,
 * unsigned-int length. read rebuilds a RangedDataEvent from that order, so a change to either
 * method must be mirrored in the other.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec3
    implements ProtocolCodecType {

    static Class targetClass;
    private static final String strings = bs(bs(""));

    public RecordCodec3()
    {
    }

    public int getTypeId()
    {
        return 5;
    }

    public Class[] getClasses()
    {
        // Builds a new array on each call, while the Class itself is cached in targetClass after
        // the first load.
        return (new Class[] {
            targetClass != null ? targetClass : (targetClass = loadClass(strings))
        });
    }

    public void write(Command message, OutputStream outputstream)
        throws IOException
    {
        // Throws ClassCastException for any command that is not a RangedDataEvent.
        RangedDataEvent event = (RangedDataEvent)message;
        UnsignedInt.writeUInt(event.getId(), outputstream);
        BytesCodec2.writeBytes(event.getData(), outputstream);
        LongCodec.writeLong(event.getOffset(), outputstream);
        UnsignedInt.writeUInt(event.getLength(), outputstream);
    }

    public AbstractCommand read(Session session, InputStream inputstream)
        throws IOException
    {
        long l = UnsignedInt.readUInt(inputstream);
        byte data[] = BytesCodec2.readBytes(inputstream);
        long offset = LongCodec.readLong(inputstream);
        // The unsigned value is narrowed to int. A length above Integer.MAX_VALUE, such as
        // 3000000000, becomes -1294967296.
        int i = (int)UnsignedInt.readUInt(inputstream);
        return new RangedDataEvent(session, l, data, offset, i);
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] bs(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x28);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String bs(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 0x50;
                break;
            case 1:
                key = 0x22;
                break;
            case 2:
                key = 0x02;
                break;
            case 3:
                key = 0x09;
                break;
            default:
                key = 0x28;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}

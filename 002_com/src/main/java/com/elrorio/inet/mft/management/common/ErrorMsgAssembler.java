/*
 * Converts the body of an ErrorMsg to and from bytes for wire type 4. store writes the code and
 * then the text as strings through BytesCodec2 with one named encoding, and restore reads them
 * back in the same order. The message id is not part of this body: restore receives it from the
 * caller.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler
        implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        // Used as the integer key when bindMessageAssemblers registers this assembler on a
        // session.
        return 4;
    }

    public Class getMessageClass()
    {
        // The class is loaded by name on the first call and cached in errorMsgClass after that.
        return errorMsgClass == null ? (errorMsgClass = classForName(encodingNames[0])) : errorMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        ErrorMsg errorMsg = (ErrorMsg) msg;
        // The write order must match the read order in restore. Swapping the two calls would swap
        // code and text for the receiver.
        BytesCodec2.writeString(errorMsg.getCode(), encodingNames[1], out);
        BytesCodec2.writeString(errorMsg.getMessage(), encodingNames[1], out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
    {
        String code = BytesCodec2.readString(in, encodingNames[1]);
        String text = BytesCodec2.readString(in, encodingNames[1]);
        // The ErrorMsg constructor asserts that the code is non-null and turns a null text into
        // the empty string.
        return new ErrorMsg(session, id, code, text);
    }

    static Class classForName(String className)
    {
        try
        {
            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                // The ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError and
                // then thrown unchecked through rethrow.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable th)
        {
            throw rethrow(th);
        }
    }

    private static final String[] encodingNames = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    static Class errorMsgClass;

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        // Applies the same pair of XOR steps as the other classes, with this class's own character
        // and keys.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'D');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x5F;
                    break;
                case 1:
                    key = 0x52;
                    break;
                case 2:
                    key = 0x09;
                    break;
                case 3:
                    key = 0x65;
                    break;
                default:
                    key = 0x44;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}

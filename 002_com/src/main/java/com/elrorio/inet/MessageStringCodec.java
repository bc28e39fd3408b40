/*
 * Converts an EncodedValue to and from a flat string of tokens joined by separator. The tokens are
 * the constant, the byte count, each byte as an unsigned number, then a length of 2 and the type's
 * two low bytes. decode reverses encode token by token and passes any type length other than 2 to
 * Assert.areEqual.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class MessageStringCodec
{

    private static final String separator = "";
    private static final String assertMessage = xorDecode(toXorChars(""));

    public static String encode(EncodedValue message)
    {
        byte[] bytes = message.getBytes();

        int type = message.getType();

        StringBuffer output = new StringBuffer();
        output.append(message.getConstant());
        output.append(separator);
        output.append(bytes.length);
        for(int b = 0; b < bytes.length; b++)
        {
            output.append(separator);
            // Masking with 0xFF writes bytes as 0 to 255, so -1 appears as 255.
            output.append(bytes[b] & 0xFF);
        }
        // the type is always written as two bytes
        output.append(separator);
        output.append(2);
        output.append(separator);
        // Only bits 8 to 15 and 0 to 7 of type are written, so a type of 0x10102 is written as 1
        // and 2 and reads back as 258.
        output.append((type >> 8) & 0xFF);
        output.append(separator);
        output.append(type & 0xFF);
        return output.toString();
    }
    

    public static EncodedValue decode(String string)
    {
        // Missing tokens throw ArrayIndexOutOfBoundsException and non-numeric ones
        // NumberFormatException.
        String[] tokens = StringTools.split(string,separator,false);
        StringConstant constant =
                StringConstant.fromValue(tokens[0]);

        int length = Integer.parseInt(tokens[1]);
        byte[] bytes = new byte[length];
        for(int b = 0, t = 2; b < bytes.length; b++, t++)
            bytes[b] = (byte)Integer.parseInt(tokens[t]);

        // The type length token sits right after the bytes, at index bytes.length + 2.
        length = Integer.parseInt(tokens[bytes.length + 2]);
        Assert.areEqual(length, 2L, assertMessage);

        int type = 0;
        for(int l = 0, t = bytes.length + 3; l < length; l++, t++)
            type = (type << 8) | Integer.parseInt(tokens[t]) & 0xFF;

        return new EncodedValue(bytes, type, constant);
    }

    /**
     * The class holds only static methods and is never instantiated.
     */
    private MessageStringCodec()
    {
    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0xD);
        }
        return result;
    }

    private static String xorDecode(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x3B;
                    break;
                case 1:
                    decoded[i] ^= 0x37;
                    break;
                case 2:
                    decoded[i] ^= 0x27;
                    break;
                case 3:
                    decoded[i] ^= 0x6D;
                    break;
                default:
                    decoded[i] ^= 0x0D;
            }
        }
        return new String(decoded).intern();
    }
}

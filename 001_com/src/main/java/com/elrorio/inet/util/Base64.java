/*
 * Converts bytes to a six-bit text form and back. encode packs each three input bytes into four
 * characters taken from alphabet. decode maps characters back to six-bit values through
 * decodeTable and skips any character that has no entry. The static fields hold the character
 * tables and the message text, and lineLength, 72 unless set, controls where encode inserts a CR
 * LF pair.
 */
package com.elrorio.inet.util;

public class Base64
        implements Codec
{

    public Base64()
    {
        lineLength = 72;
    }

    public char [] encode(byte buf[])
    {
        int i = 0;
        // Six slots per three-byte group leave room for four characters plus a possible CR LF. For
        // 4 input bytes that is (6/3)*6 = 12 slots while only 8 are used, so the result is trimmed
        // at the end.
        char encoded[] = new char[((buf.length + 2) / 3) * 6];
        int lineIndex = 0;
        int bufIndex = 0;
        do
        {
            if(bufIndex >= buf.length)
                break;
            boolean padd = false;
            boolean skipThree = false;
            // The group is built as a 24-bit value with the first byte highest. padd and skipThree
            // record whether the second and third bytes existed, and a missing one makes its
            // output slot alphabet index 64, so alphabet needs at least 65 entries.
            int block = (buf[bufIndex++] & 0xff) << 8;
            if(bufIndex < buf.length)
            {
                block |= buf[bufIndex++] & 0xff;
                padd = true;
            }
            block <<= 8;
            if(bufIndex < buf.length)
            {
                block |= buf[bufIndex++] & 0xff;
                skipThree = true;
            }
            encoded[i + 3] = alphabet[skipThree ? block & 0x3f : 64];
            block >>= 6;
            encoded[i + 2] = alphabet[padd ? block & 0x3f : 64];
            block >>= 6;
            encoded[i + 1] = alphabet[block & 0x3f];
            block >>= 6;
            encoded[i + 0] = alphabet[block & 0x3f];
            lineIndex += 4;
            // The break is added only when the count equals lineLength exactly. With 72 it follows
            // every 18th group, and a length that is not a multiple of 4 gives no breaks at all.
            if(lineIndex == lineLength)
            {
                encoded[i + 4] = '\r';
                encoded[i + 5] = '\n';
                i += 2;
                lineIndex = 0;
            }
            i += 4;
        } while(true);
        char newEncoded[] = new char[i];
        System.arraycopy(encoded, 0, newEncoded, 0, i);
        return newEncoded;
    }

    public byte[] decode(char encoded[])
    {
        int recordedLen = encoded.length;
        for(int i = 0; i < encoded.length; i++)
            if(encoded[i] > '\377' || decodeTable[encoded[i]] < 0)
                recordedLen--;

        // Each four significant characters yield 3 bytes, a leftover 3 yields 2 and a leftover 2
        // yields 1; for example, 10 characters give 6 + 1 = 7 bytes.
        int decodedLen = (recordedLen / 4) * 3;
        int odd = recordedLen % 4;
        if(odd == 3)
            decodedLen += 2;
        odd = recordedLen % 4;
        if(odd == 2)
            decodedLen++;
        byte decoded[] = new byte[decodedLen];
        int sextet = 0;
        int decodedIndex = 0;
        int bitsCollected = 0;
        for(int i = 0; i < encoded.length; i++)
        {
            int raw = encoded[i] <= 255 ? decodeTable[encoded[i]] : -1;
            if(raw < 0)
                continue;
            // sextet is never masked, so older bits fall off the top of the int, but only the
            // lowest bitsCollected + 8 bits are read when a byte is emitted.
            sextet = sextet << 6 | raw;
            bitsCollected += 6;
            if(bitsCollected >= 8)
            {
                bitsCollected -= 8;
                decoded[decodedIndex++] = (byte)(sextet >> bitsCollected & 0xff);
            }
        }

        if(decodedIndex != decoded.length)
            throw new Error(strings[1] + decodedIndex + strings[0] + decoded.length + "");
        else
            return decoded;
    }

    public void setLineLength(int lineLength)
    {
        this.lineLength = lineLength;
    }

    public int getLineLength()
    {
        return lineLength;
    }

    /**
     * Gives a one-character input an extra XOR with 0x42 before decodeString applies the key
     * cycle; longer inputs pass through unchanged.
     */
    private static char [] decodeChars(String s)
    {
        char result[] = s.toCharArray();
        if(result.length == 1)
        {
            int i = 0;
            result[i] = (char)(result[i] ^ 0x42);
        }
        return result;
    }

    /**
     * XORs each char in place with keys[i % 5] and interns the resulting string.
     */
    private static String decodeString(char value[])
    {
        for(int i = 0; i < value.length; i++)
            value[i] ^= keys[i % 5];

        return (new String(value)).intern();
    }

    int lineLength;

    // XOR keys for the encoded string constants
    private static byte keys[] = {
        (byte)45, (byte)41, (byte)45, (byte)19, (byte)66
    };
    /**
     * Static initializers run in textual order, so keys must stay declared above this field and
     * alphabet, or decodeString would find it null.
     */
    private static String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private static char alphabet[] = decodeString(decodeChars("")).toCharArray();
    private static byte decodeTable[];

    /**
     * Maps A to Z onto 0 to 25, a to z onto 26 to 51, digits onto 52 to 61, '+' onto 62 and '/'
     * onto 63. Every other code below 256 stays -1, which decode skips.
     */
    static
    {
        decodeTable = new byte[256];

        int i;
        for(i = 0; i < 256; i++)
            decodeTable[i] = -1;

        for(i = 65; i <= 90; i++)
            decodeTable[i] = (byte)(0 + (i - 65));

        for(i = 97; i <= 122; i++)
            decodeTable[i] = (byte)(26 + (i - 97));

        for(i = 48; i <= 57; i++)
            decodeTable[i] = (byte)(52 + (i - 48));

        decodeTable[43] = 62;
        decodeTable[47] = 63;
    }
}

/*
 * Converts bytes to Base64-style text and back. The alphabet holds 64 digit characters plus a
 * padding character at index 64, and decodeTable maps ASCII letters, digits, '+' and '/' to their
 * 6-bit values. encode packs each group of up to three bytes into 24 bits, emits four characters
 * and breaks lines with CR LF at lineLength. decode skips every character the table leaves
 * unmapped and rebuilds bytes from a running bit buffer. Both static arrays are built once, in the
 * static initializer.
 */
package com.elrorio.inet.util;

public class Base64Codec
    implements Codec
{
    public char[] encode(byte[] toEncode)
    {
        // Reserves six slots per three-byte group, twice the four characters written, so any
        // inserted CR LF pairs fit; one input byte reserves 6 slots and uses 4, and the result is
        // trimmed at the end.
        char[] chunk = new char[ ((toEncode.length + 2) / 3) * 6];

        int index = 0;
        int offset = 0;
        
        for (int i = 0; i < toEncode.length; i+=3) {
            int b = (toEncode[i] & 0xFF) << 8;
            boolean hasMore = false;
            boolean moreMore = false;
            
            if (i +1 < toEncode.length) {
                b |= (toEncode[i +1] & 0xFF);
                hasMore = true;
            }
            
            // Shifting even when later bytes are absent keeps the group aligned as 24 bits; for
            // two input bytes they sit in bits 23-8 with bits 7-0 zero, and the third character
            // takes bits 11-6.
            b <<= 8;
            
            if (i +2 < toEncode.length) {
                b |= (toEncode[i +2] & 0xFF);
                moreMore = true;
            }

            // index 64 of the alphabet is the padding character
            chunk[offset +3] = alphabet[moreMore ? b & 0x3F : 64];
            b >>= 6;
            chunk[offset +2] = alphabet[hasMore ? b & 0x3F : 64];
            b >>= 6;
            chunk[offset +1] = alphabet[b & 0x3F];
            b >>= 6;
            chunk[offset] = alphabet[b & 0x3F];
            offset += 4;
            index += 4;

            // Because index grows in steps of four, a break is added only when lineLength is a
            // multiple of four, as the default 72 is.
            if ( index == lineLength )
            {
                chunk[offset] = '\r';
                chunk[offset + 1] = '\n';
                offset += 2;
                index = 0;
            }
        }

        char[] retval = new char[offset];
        System.arraycopy(chunk, 0, retval, 0, offset);
        return retval;
    }

    public byte[] decode(char[] chars) 
    {
        int length = chars.length;
        for (int i = 0; i < chars.length; i++)
            if ( chars[i] > 255 || decodeTable[chars[i]] < 0)
                length--;

        
        // Each full group of four mapped characters yields three bytes, a leftover pair yields one
        // and a leftover three yield two; four characters ending in two unmapped padding
        // characters count as 2 and give size 1.
        int size = (length / 4)*3;
        switch (length % 4) {
            case 2 : 
                size++;
                break; 
            case 3 : 
                size += 2;
        } 
        

        byte[] bytes = new byte[size];

        int index = 0;
        int runningBitCount = 0;
        int runningBitBuffer = 0;
        
        for (int i = 0; i < chars.length; i++) {
            int value = (chars[i] > 255) ? -1 : decodeTable[chars[i]];
            
            if (value >= 0) {
                runningBitCount += 6;
                runningBitBuffer = runningBitBuffer << 6 | value;
                // Emits a byte once eight bits are held, taking the top eight of them; the
                // remaining low bits wait for the next character.
                if (runningBitCount >= 8) {
                    runningBitCount -= 8;
                    bytes[index++] = (byte)(runningBitBuffer >> runningBitCount & 0xFF);
                } 
            } 
        } 
        
        // Raises an Error when the number of bytes produced differs from the size computed above.
        if (index != bytes.length)
            throw new Error(strings[1] + index + strings[0] + bytes.length + ""); 
        
        return bytes;
    } 


    public void setLineLength(int lineLength)
    {
        this.lineLength = lineLength;
    }

    public int getLineLength()
    {
        return lineLength;
    }

    private int lineLength = 72;
    private static char[] alphabet;
    private static byte[] decodeTable;
    private static final String[] strings = new String[] {
        xorToString(toXorChars("")), 
        xorToString(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
         
        // Only a one-character string is altered, by XOR with 111; longer strings pass through
        // unchanged.
        if (chars.length == 1)
            chars[0] ^= (char)111;
                
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String xorToString(char[] chars) {
        // XORs each character with one of five fixed characters chosen by its position modulo 5,
        // then interns the result.
        for (int i = 0, length = chars.length; length > i; i++)
            chars[i] = (char)(chars[i] ^ (i%5 == 0 ? 'y' :
            i%5 == 1 ? 'd' :
            i%5 == 2 ? '[' :
            i%5 == 3 ? 'h' : 'o'));
                    
        return (new String(chars)).intern();
    }

    static {
        // encode indexes alphabet up to 64, so it must hold at least 65 characters.
        alphabet = xorToString(toXorChars("")).toCharArray();
        decodeTable = new byte[256];
        int i;

        // Every byte value not set below stays -1, which decode skips, so CR and LF inside encoded
        // text are ignored.
        for (i = 0; i < 256; i++)
            decodeTable[i] = -1;

        for (i = 65; i <= 90; i++)
            decodeTable[i] = (byte)(0 + i - 65);

        for (i = 97; i <= 122; i++)
            decodeTable[i] = (byte)(26 + i - 97);

        for (i = 48; i <= 57; i++)
            decodeTable[i] = (byte)(52 + i - 48);
        
        decodeTable[43] = 62;
        decodeTable[47] = 63;
    }        
}

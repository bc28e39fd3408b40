package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a human-readable text and a language tag.
 */
public final class LocalizedMessage extends BaseMessage {

    /**
     * messageType : message type number.
     */
    public static final int messageType = 53;

    private final String message;
    private final String languageTag;
    private static final String strings[];

    static {
        String as[] = new String[5];
        as[0] = xorDecode(toXorChars(""));
        as[1] = xorDecode(toXorChars(""));
        as[2] = xorDecode(toXorChars(""));
        as[3] = xorDecode(toXorChars(""));
        as[4] = xorDecode(toXorChars(""));
        strings = as;
    }

    /**
     * Static factory method to create an LocalizedMessage object from the
     * Stream.
     * 
     * @param in Stream to read the object from.
     * @throws IOException on Stream IOException
     * @return LocalizedMessage
     */
    public static LocalizedMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String msg = new String(BytesCodec2.readBytes(in), strings[0]);
        String urlEncoding = new String(BytesCodec2.readBytes(in), strings[1]);
        return new LocalizedMessage(msg, urlEncoding);
    }

    /**
     * Constructs a new message.
     * 
     * @param message The human-readable message.
     * @param languageTag The language tag.
     */
    public LocalizedMessage(String message, String languageTag) {
        super(53);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    /**
     * Returns the human-readable message.
     * 
     * @return String
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the language tag.
     * 
     * @return String
     */
    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Writes this message to the passed stream.
     * 
     * @param out Stream to write the object to.
     * @throws IOException on Stream IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeBytes(message.getBytes(strings[0]), out);
        BytesCodec2.writeBytes(languageTag.getBytes(strings[1]), out);
    }

    /**
     * Returns a description of the message.
     * 
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(strings[3]).append(message);
        sb.append(strings[4]).append(languageTag).append("");
        return sb.toString();
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            // single-character strings get an extra xor with a pad char
            chars[0] = (char) (0x53 ^ chars[0]);
        }
        return chars;
    }

    private static String xorDecode(char ac[])
    {
        int j = ac.length;
        char ac1[];
        int k = (ac1 = ac).length;
        for(int i = 0; k > i; i++)
        {
            char ac2[] = ac1;
            int l = i;
            char c = ac2[l];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'm';
                break;

            case 1: // '\001'
                c1 = 'X';
                break;

            case 2: // '\002'
                c1 = '\003';
                break;

            case 3: // '\003'
                c1 = '\037';
                break;

            default:
                c1 = 'S';
                break;
            }
            ac2[l] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}

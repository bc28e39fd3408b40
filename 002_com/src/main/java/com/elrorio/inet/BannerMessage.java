/*
 * Models a banner packet of type 53 that carries a message text and a language tag, each converted
 * to and from bytes with a charset named in the class's string table. readFrom and writeTo mirror
 * each other: writeTo lets Packet write first, then writes the message and then the tag. readFrom
 * reads the two byte blocks in that same order, so any change to the order must be made in both
 * places.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BannerMessage extends Packet {

    // public constants

    public static final int BANNER_TYPE = 53;

    // buffer vars

    private final String message;
    private final String languageTag;
    /**
     * Only the two body fields are read, starting at the stream's current position; no packet type
     * is consumed here.
     */
    public static BannerMessage readFrom(InputStream input) throws IOException {
        BannerMessage msgSshUnknown;
        Assert.notNull(input);
        // The message and the tag use different charset entries (texts[1] and texts[0]), and
        // writeTo encodes with the same pair.
        String message = new String(BytesCodec2.readBytes(input), texts[1]);
        String languageTag = new String(BytesCodec2.readBytes(input), texts[0]);
        msgSshUnknown = new BannerMessage(message, languageTag);
        return msgSshUnknown;
    }
    public BannerMessage(String message, String languageTag) {
        // The type code handed to Packet is always BANNER_TYPE, and Assert.notNull rejects a null
        // message or a null tag.
        super(BANNER_TYPE);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }
    public String getMessage() {
        return message;
    }
    public String getLanguageTag() {
        return languageTag;
    }
    public void writeTo(OutputStream output) throws IOException {
        // Packet's part is written before the body fields.
        super.writeTo(output);
        BytesCodec2.writeBytes(message.getBytes(texts[1]), output);
        BytesCodec2.writeBytes(languageTag.getBytes(texts[0]), output);
    }
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(texts[2]);
        buffer.append(texts[3]).append(message);
        buffer.append(texts[4]).append(languageTag).append("");
        return buffer.toString();
    }

    /**
     * Only a one-character input is changed here; any other array goes on to unmaskString
     * untouched.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }
        return chars;
    }

    // unmasks a string XORed with a repeating five-value key
    private static String unmaskString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 19 : i % 5 == 1 ? 94 : i % 5 == 2 ? 50 : i % 5 == 3 ? 121 : 63));
        }
        return new String(chars).intern();
    }


    /* constants holder */
    private static final String[] texts = new String[]{
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
    };
}

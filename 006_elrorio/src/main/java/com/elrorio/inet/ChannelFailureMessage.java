/*
 * Carries a channel failure notice made of a recipient channel number, a reason code and two text
 * fields, and moves it to and from a byte stream. readFrom reads the four fields in the same order
 * that writeTo emits them after the base class part, so the two methods must change together. Both
 * text fields are converted with the charset named by STRINGS[4], and visitors reach the message
 * through accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelFailureMessage extends AbstractMessage {

    /**
     * Type identifier passed to the AbstractMessage constructor by every instance.
     */
    public static final int TYPE_ID = 92;

    /**
     * The constructor does not check reasonCode against these values, so any long is stored as
     * given.
     */
    public static final int REASON_CODE_1 = 1;
    public static final int REASON_CODE_2 = 2;
    public static final int REASON_CODE_3 = 3;
    public static final int REASON_CODE_4 = 4;

    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;

    /**
     * Built once when the class loads; entry 4 names the charset for both text fields, and entries
     * 0 to 3 are used by toString.
     */
    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * Reads recipient channel and reason code with readUIntStrict, then the info text and language
     * tag as BytesCodec2 blocks; nothing here reads a type id, unlike writeTo, which begins with
     * super.writeTo.
     */
    public static ChannelFailureMessage readFrom(InputStream is) throws IOException {
        Assert.notNull(is);
        long recipientChannel = UnsignedInt.readUIntStrict(is);
        long reasonCode = UnsignedInt.readUIntStrict(is);
        String additionalInfo = new String(BytesCodec2.readBlock(is), STRINGS[4]);
        String languageTag = new String(BytesCodec2.readBlock(is), STRINGS[4]);
        return  new ChannelFailureMessage(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    public ChannelFailureMessage(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {
        super(TYPE_ID);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    /**
     * The base part goes out first, then the fields in the order readFrom expects; a null
     * additionalInfo or languageTag fails here with NullPointerException, because the constructor
     * accepts null but getBytes is called on it.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        UnsignedInt.writeUIntStrict(recipientChannel, os);
        UnsignedInt.writeUIntStrict(reasonCode, os);
        BytesCodec2.writeBlock(additionalInfo.getBytes(STRINGS[4]), os);
        BytesCodec2.writeBlock(languageTag.getBytes(STRINGS[4]), os);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * The visit overload is chosen at compile time from this class's static type.
     */
    public void accept(ChannelVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        boolean flag = Notification2.flag;
        StringBuffer sb = new StringBuffer();
        sb.append(STRINGS[0]);
        sb.append(STRINGS[1] + recipientChannel);
        sb.append(STRINGS[3] + reasonCode);
        sb.append(STRINGS[2] + additionalInfo);
        sb.append("" + languageTag + "");
        String result = super.toString();
        if (flag) {
            Event.flag = !Event.flag;
        }
        return result;
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        // Only a one-character string has its character flipped with the fixed mask; strings of
        // any other length pass through unchanged, and decode then edits the returned array in
        // place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // The key is picked by index mod 5, so index 7 uses the case 2 key; interning makes equal
        // results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

/*
 * Models one SSH channel open failure packet and keeps its four fields immutable after
 * construction. readFrom decodes the recipient channel, the reason code and two text blocks from a
 * stream, and reads no type field of its own. writeTo emits the superclass output first and then
 * the same four fields in the same order. Text fields are decoded and encoded with the charset
 * held in the first entry of the static string table. That table is built through toMaskedChars
 * and decodeXor when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ssh Channel open failure message.
 */
public class ChannelOpenFailure extends Packet {

    /**
     * Packet type handed to the superclass constructor; 0x5c is 92 decimal.
     */
    public static final int TYPE = 0x5c;
    /**
     * Reason code values for callers; neither the constructor nor readFrom checks reasonCode
     * against them, so any unsigned value read is kept as is.
     */
    public static final int REASON_1 = 1;
    public static final int REASON_2 = 2;
    public static final int REASON_3 = 3;
    public static final int REASON_4 = 4;

    public static ChannelOpenFailure readFrom(InputStream input)
            throws IOException {
        Assert.notNull(input);
        // Both numbers are held in longs, so an unsigned value above Integer.MAX_VALUE, such as
        // 4294967295, stays positive.
        long recipientChannel = IntegerCodec.readUIntStrict(input);
        long reasonCode = IntegerCodec.readUIntStrict(input);
        // Each text field is a BytesCodec2 block decoded with the table's charset; this order must
        // match the order in writeTo.
        String additionalInfo = new String(BytesCodec2.readBlock(input), strings[0]);
        String languageTag = new String(BytesCodec2.readBlock(input), strings[0]);
        return new ChannelOpenFailure(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    public ChannelOpenFailure(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    public void writeTo(OutputStream output) throws IOException {
        // Superclass output goes first, then the fields in readFrom's order; getBytes is called on
        // both strings, so additionalInfo and languageTag must be non-null by this point.
        super.writeTo(output);
        IntegerCodec.writeUIntStrict(recipientChannel, output);
        IntegerCodec.writeUIntStrict(reasonCode, output);
        BytesCodec2.writeBlock(additionalInfo.getBytes(strings[0]), output);
        BytesCodec2.writeBlock(languageTag.getBytes(strings[0]), output);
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

    public void accept(MessageVisitor3 visitor) {
        // A null visitor is rejected before double dispatch picks the visit overload for this
        // type.
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        // The returned text comes from super.toString(); when ControlFlags.mode is non-zero, each
        // call also inverts the static Event.flag, so two calls in a row restore it.
        int mode = ControlFlags.mode;
        StringBuffer buf = new StringBuffer();
        buf.append(strings[2]);
        buf.append(strings[3] + recipientChannel);
        buf.append(strings[4] + reasonCode);
        buf.append(strings[1] + additionalInfo);
        buf.append("" + languageTag + "");
        String result = super.toString();
        if (mode != 0) {
            Event.flag = !Event.flag;
        }
        return result;
    }

    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;

    private static final String[] strings;

    // Mask: 0x1c
    static {
        // Built once at class load; index 0 is the charset shared by readFrom and writeTo, and
        // indexes 1 to 4 are the labels appended in toString.
        strings = new String[]{
            decodeXor(toMaskedChars("")),
            decodeXor(toMaskedChars("")),
            decodeXor(toMaskedChars("")),
            decodeXor(toMaskedChars("")),
            decodeXor(toMaskedChars(""))
        };
    }

    /**
     * Only a one-character input has its single char XORed with 0x1c before decodeXor runs; longer
     * or empty inputs pass through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x1c;
        }
        return c;
    }

    /**
     * XORs each char in place with one of five constants chosen by index mod 5, so index 7 uses k2
     * (7 % 5 = 2) and indexes 0, 5 and 10 use k0; the result is interned, so equal entries share
     * one instance.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0xb;
        final int k1 = 0x69;
        final int k2 = 0x1f;
        final int k3 = 0x24;
        final int k4 = 0x1c;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    c[i] ^= k0;
                    break;
                }
                case 1: {
                    c[i] ^= k1;
                    break;
                }
                case 2: {
                    c[i] ^= k2;
                    break;
                }
                case 3: {
                    c[i] ^= k3;
                    break;
                }
                default: {
                    c[i] ^= k4;
                    break;
                }
            }
        }
        return new String(c).intern();
    }
}

/*
 * Reads and writes a packet of type 0x5b that carries four unsigned 32-bit values: recipient
 * channel, sender channel, initial window size and maximum packet size. readFrom reads them in
 * that order and then takes trailing bytes into data. writeTo emits the Packet header followed by
 * the four values in the same order, so the field order must match on both sides. accept hands the
 * packet to a PacketVisitor's channel-open-confirmation method.
 */
package com.elrorio.inet;



import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenConfirmationPacket
        extends Packet {

    public static final int TYPE = 0x5b;

    /**
     * Each uint32 is held in a long so that the full range 0 to 4294967295 fits without turning
     * negative.
     */
    private final long recipientChannel; //uint32
    private final long senderChannel; //uint32
    private final long initialWindowSize; //uint32
    private final long maxPacketSize; //uint32
    //remaining bytes of the stream
    private final byte[] data; //bytes

    /**
     * The four reads must stay in this order because they match the field order written by
     * writeTo. The data array is sized from is.available() at the moment of the call, so only
     * bytes the stream reports as ready are taken. A report of zero yields an empty array.
     */
    public static ChannelOpenConfirmationPacket readFrom(InputStream is)
            throws IOException {
        Assert.notNull(is);
        long recipientChannel = UnsignedInt.readUIntStrict(is);
        long senderChannel = UnsignedInt.readUIntStrict(is);
        long initialWindowSize = UnsignedInt.readUIntStrict(is);
        long maxPacketSize = UnsignedInt.readUIntStrict(is);
        byte[] data = new byte[is.available()];
        IOTools.read(data, is);
        return new ChannelOpenConfirmationPacket(recipientChannel,
                senderChannel, initialWindowSize,
                maxPacketSize, data);
    }

    /**
     * The constructor does no range or null checks. The values are stored exactly as passed, and
     * the data array is kept by reference.
     */
    public ChannelOpenConfirmationPacket(long recipientChannel,
                                         long senderChannel,
                                         long initialWindowSize,
                                         long maxPacketSize,
                                         byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public void writeTo(OutputStream os) throws IOException {
        // The superclass writes the type header first. The four uint32 values must follow in the
        // order that readFrom expects.
        super.writeTo(os);

        UnsignedInt.writeUIntStrict(recipientChannel, os);
        UnsignedInt.writeUIntStrict(senderChannel, os);
        UnsignedInt.writeUIntStrict(initialWindowSize, os);
        UnsignedInt.writeUIntStrict(maxPacketSize, os);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * A null visitor is rejected before dispatch.
     */
    public void accept(PacketVisitor v) {
        Assert.notNull(v);
        v.visitChannelOpenConfirmation(this);
    }

    /**
     * Builds a label from s[1], then each field after its own prefix. The prefixes s[2], s[4],
     * s[0] and s[3] go before the recipient channel, sender channel, window size and packet size
     * respectively.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(s[1]);
        sb.append(new StringBuffer().append(s[2]).append(recipientChannel).toString());
        sb.append(new StringBuffer().append(s[4]).append(senderChannel).toString());
        sb.append(new StringBuffer().append(s[0]).append(initialWindowSize).toString());
        sb.append(new StringBuffer().append(s[3]).append(maxPacketSize).toString());
        return sb.toString();
    }

    /*
     * Obfuscation
     */

    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = '\013';
                    break;

                case 1: // '\001'
                    mask = '[';
                    break;

                case 2: // '\002'
                    mask = '/';
                    break;

                case 3: // '\003'
                    mask = '@';
                    break;

                default:
                    mask = '7';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        // Only a one-char input is flipped, and it always uses the last mask.
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : '7';
        return chars;
    }

    /**
     * Five label constants, resolved once when the class loads.
     */
    private static final String[] s = new String[]{
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))
    };

}

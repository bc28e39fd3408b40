/*
 * Bundles a session, a header, a payload and a sequence number, and turns them into a
 * HexDataCommand2 frame. The header can be given as bytes or as text. The text form is encoded
 * with the same charset that getHeaderText decodes with. toFrame writes the header and then the
 * payload into one byte array and copies the current sequence number onto the frame, so
 * setSequenceNumber must be called before toFrame for the value to be carried.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

/**
 * Holds a packet's session, sequence number, header and payload, and
 * converts them to a frame message.
 */
public final class PacketEnvelope {

    /**
     * A null session, header or payload fails the Assert; the arrays are kept by reference, so a
     * caller's later changes show through getHeader, getPayload and toFrame.
     */
    public PacketEnvelope(Session session, byte[] header, byte[] payload) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(header);
        this.header = header;
        Assert.notNull(payload);
        this.payload = payload;
    }

    /**
     * Encodes with strings[0], the same charset getHeaderText uses, so a text header comes back
     * out unchanged.
     */
    public PacketEnvelope(Session session, String header, byte[] payload) {
        this(session, StringTools.encode(header, strings[0]), payload);
    }

    public Session getSession() {
        return session;
    }

    /**
     * Zero until setSequenceNumber is called; toFrame copies whatever value is current at that
     * moment.
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getHeader() {
        return header;
    }

    public String getHeaderText() {
        return StringTools.decode(header, strings[0]);
    }

    public byte[] getPayload() {
        return payload;
    }

    public HexDataCommand2 toFrame() {
        // The header is written before the payload, so a reader of the frame must take them in
        // that order.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            BytesCodec2.write(header, bout);
            BytesCodec2.write(payload, bout);
            HexDataCommand2 result = new HexDataCommand2(session, bout.toByteArray());
            result.setSequenceNumber(sequenceNumber);
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        // Labels come from strings[3], [2] and [1]; the header is decoded as text and the payload
        // is shown as a hex dump.
        return (strings[3]) + sequenceNumber + strings[2] + getHeaderText()
                + strings[1] + HexFormat.formatData(payload);
    }

    private final Session session;
    private final byte[] header;
    private final byte[] payload;
    private long sequenceNumber;

    private static final String[] strings;

    // Mask: 0x73
    static {
        strings = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x73;
        }
        return c;
    }

    /**
     * In-place XOR by index mod 5 with this class's constants; for example, index 8 uses k3 = 5,
     * and the result is interned.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0x68;
        final int k1 = 0x32;
        final int k2 = 0x22;
        final int k3 = 5;
        final int k4 = 0x73;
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

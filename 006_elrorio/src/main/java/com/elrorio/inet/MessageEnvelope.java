/*
 * Holds a header and payload bound to a session, together with a sequence number, and flattens
 * them into a HexDataEvent2 packet. The header can be given as bytes or as a string encoded with
 * the charset in STRINGS[0], and getHeaderString decodes it the same way. toPacket copies the
 * current sequence into the packet's counter, so setSequence must be called before toPacket for
 * the value to appear.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class MessageEnvelope {

    private final Session session;
    /**
     * The only mutable field; it starts at 0 and changes only through setSequence.
     */
    private long sequence;
    private final byte[] header;
    private final byte[] payload;

    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * Rejects null arguments; both arrays are stored as given, so later changes by the caller show
     * up here and through getHeader and getPayload.
     */
    public MessageEnvelope(Session session, byte[] header, byte[] payload) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(header);
        this.header = header;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public MessageEnvelope(Session session, String header, byte[] payload) {
        this(session, StringTools.encode(header, STRINGS[0]), payload);
    }

    public Session getSession() {
        return session;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public byte[] getHeader() {
        return header;
    }

    public String getHeaderString() {
        return StringTools.decode(header, STRINGS[0]);
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Header goes first and payload second into one buffer; any exception is rethrown wrapped in
     * RuntimeException, so callers see no checked exception.
     */
    public HexDataEvent2 toPacket() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            BytesCodec2.writeBytes(header, bos);
            BytesCodec2.writeBytes(payload, bos);
            HexDataEvent2 packet = new HexDataEvent2(session, bos.toByteArray());
            packet.setCounter(sequence);
            return packet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        // Shows the header as decoded text and the payload through HexFormat.formatData.
        return STRINGS[1] + sequence + STRINGS[3] + getHeaderString() + STRINGS[2] + HexFormat.formatData(payload);
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 9 uses the default
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>PromptResponsesPacket</code> contains responses to user prompts.
 *
 */
public class PromptResponsesPacket extends Packet {

    /**
     * Packet's message type.
     */
    public static final int messageType = 61;

    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private final String[] responses;

    /**
     * Reads <code>PromptResponsesPacket</code> from the <code>InputStream</code>
     * and constructs response.
     *
     * @param stream source <code>InputStream</code>
     * @return constructed <code>PromptResponsesPacket</code>
     * @see #writeTo PromptResponsesPacket.writeTo
     * @throws IOException if an IOException occurs.
     */
    public static PromptResponsesPacket readFrom(InputStream stream) throws IOException {
        boolean singlePass = FlowFlags.singlePass;
        Assert.notNull(stream);
        int length = IntCodec.readInt(stream);
        if (length < 0) {
            throw new IOException("Invalid response count: " + length);
        }
        List responses = new ArrayList();
        for (int i=0; i < length; i++) {
            responses.add(new String(StringCodec.readStringBytes(stream), strings[2]));
            if (singlePass) {
                break;
            }
        }
        return new PromptResponsesPacket((String[])responses.toArray(new String[responses.size()]));
    }

    /**
     * Creates new instance of <code>PromptResponsesPacket</code> using the specified
     * set of responses to the user prompts.
     *
     * @param responses replies to the user prompts.
     */
    public PromptResponsesPacket(String[] responses) {
        super(messageType);
        Assert.notNull(responses);
        this.responses = (String[])responses.clone();
    }

    /**
     * Returns replies to the user prompts.
     */
    public String[] getResponses() {
        return (String[])responses.clone();
    }

    /**
     * Writes this packet to the given stream.
     *
     * @param stream the target stream.
     * @throws IOException if an IOException occurs.
     */
    public void writeTo(OutputStream stream) throws IOException {
        boolean singlePass = FlowFlags.singlePass;
        Assert.notNull(stream);
        super.writeTo(stream);
        IntCodec.writeInt(responses.length, stream);
        for (int i=0; i < responses.length; i++) {
            StringCodec.writeStringBytes(responses[i].getBytes(strings[2]), stream);
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Represents the packet in the string format.
     *
     * @return String representing the packet.
     */
    public String toString() {
        boolean singlePass = FlowFlags.singlePass;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        for (int i=0; i < responses.length; i++) {
            sb.append(responses[i]);
            if (i < responses.length -1) {
                sb.append(strings[1]);
            }
            if (singlePass) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

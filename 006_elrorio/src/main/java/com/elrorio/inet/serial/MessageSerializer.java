package com.elrorio.inet.serial;

import com.elrorio.inet.session.Message;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides mechanism for encoding/decoding messages to/from a stream.
 */
public final class MessageSerializer {

    private static final int END_MARKER = 0x00;
    private static final String errorMessage = xorDecode(toChars(""));

    private Map codecsById;
    private Map codecsByClass;

    /**
     * Constructor
     * @param codecs a array of message codecs
     */
    public MessageSerializer(MessageCodec[] codecs) {
        Assert.notNull(codecs);
        codecsById = new HashMap();
        codecsByClass = new HashMap();
        for (int i = 0; i < codecs.length; i++) {
            MessageCodec codec = codecs[i];
            codecsById.put(new Integer(codec.getId()), codec);
            codecsByClass.put(codec.getMessageClass(), codec);
        }
    }

    /**
     * Returns a list of codecs.
     * @return a list of codecs.
     */
    public MessageCodec[] getCodecs() {
        Collection values = codecsById.values();
        return (MessageCodec[]) values.toArray(new MessageCodec[values.size()]);
    }

    /**
     * Encodes the given message list to a stream.
     * @param messages the messages to encode.
     * @return a byte array containing encoded messages.
     */
    public byte[] encode(Message[] messages) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Write messages to stream.
            for (int i = 0; i < messages.length; i++) {
                Message message = messages[i];
                MessageCodec codec = (MessageCodec) codecsByClass.get(message.getClass());
                Assert.isTrue(codec != null, errorMessage);
                codec.encode(message, stream);
            }
            // Write end marker.
            stream.write(END_MARKER);

            return stream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Decodes messages from a byte array.
     * @param buf the byte array with the encoded messages.
     * @return an array of decoded messages.
     */
    public Message[] decode(byte[] buf) {
        ByteArrayInputStream stream = new ByteArrayInputStream(buf);
        List list = new ArrayList();
        try {
            // Read messages from stream until the end marker or end of data.
            int data;
            while ((data = stream.read()) != END_MARKER && data != -1) {
                MessageCodec codec = (MessageCodec) codecsById.get(new Integer(data));
                Assert.isTrue(codec != null, errorMessage);
                Message message = codec.decode(stream);
                list.add(message);
            }
            return (Message[]) list.toArray(new Message[list.size()]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x51;
        return ac;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String xorDecode(char ac[]) {
        int l = ac.length;
        char ac1[] = ac;
        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 81;
                    break;
            }
            ac1[i] = (char) (ac1[i] ^ key);
        }
        String s = new String(ac1);
        return s.intern();
    }

}

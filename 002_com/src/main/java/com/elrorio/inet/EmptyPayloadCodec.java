/*
 * Codec for a packet type with no payload, identified by type code 0. writePacket checks the
 * packet's class and then emits only that single 0 byte. readPacket consumes nothing from the
 * stream and returns one shared EmptyFileRequest. getPacketClass resolves the packet class by name
 * on first use and caches it in implClass for later calls.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyPayloadCodec extends PacketCodec2 {

    private static final byte NO_FLAG = 0x0;
    /**
     * Every readPacket call returns this same object, so callers must not expect a fresh instance
     * per packet.
     */
    private static final EmptyFileRequest instance = new EmptyFileRequest();
    static Class implClass;
    private static final String strings = decodeString(stringToChars(""));

    public byte getTypeCode() {
        return NO_FLAG;
    }

    public Class getPacketClass() {
        return implClass == null ? (implClass = loadClass(strings)) : implClass;
    }

    /**
     * Leaves the stream untouched, since the packet carries no bytes beyond its type code.
     */
    public FileRequest readPacket(InputStream in) {
        return instance;
    }

    public void writePacket(FileRequest packet, OutputStream out) throws IOException {
        // The class check runs before anything is written, so a rejected packet leaves the stream
        // unchanged.
        checkPacketClass(packet);
        out.write(NO_FLAG);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause of the NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    /**
     * A one-char input gets 0x5 here and 0x8 at index 0 in decodeString, a net XOR of 0xD.
     */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x5);
        }
        return result;
    }

    /**
     * XORs each char in place with one of five key values chosen by index modulo 5 and returns the
     * interned String.
     */
    private static String decodeString(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x8;
                    break;
                case 1:
                    decoded[i] ^= 0x2;
                    break;
                case 2:
                    decoded[i] ^= 0x59;
                    break;
                case 3:
                    decoded[i] ^= 0x31;
                    break;
                default:
                    decoded[i] ^= 0x5;
            }
        }
        return new String(decoded).intern();
    }
}

/*
 * Answers a request event by binding itself on the session to the class named by strings[0], then
 * registering its three codecs through registerCodecs. The class is loaded once and cached.
 * sendStatus sends one TwoPartPacket with code 4 and two decoded strings for a given request
 * number. handle has to run for a session before that session can route anything to this handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class ServiceRegistrar extends FileInfoHandler implements ConnectionHandler2 {

    /**
     * Null until the first handle call. It is not synchronized, so concurrent first calls may each
     * look the class up.
     */
    static Class handlerClass;

    /**
     * This codec set is shared by every instance and every session it is registered into.
     */
    private static final ProtocolCodecType[] codecs = {
        new TimestampBytesCodec(), new DataPacketCodec(), new RangeMessageCodec()
    };

    private static final String[] strings = new String[]{
        xorDecode(toXorSeed("")),
        xorDecode(toXorSeed("")),
        xorDecode(toXorSeed(""))
    };

    public void handle(RequestEvent arg) {
        Session session = arg.getSession();
        // A failed class lookup throws NoClassDefFoundError here, and then registerCodecs is never
        // reached.
        session.bind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
        registerCodecs(session, codecs);
    }

    protected void sendStatus(Session session, long requestNumber) {
        // A new packet is made for each call, with strings[1] and strings[2] as its two parts.
        TwoPartPacket status = new TwoPartPacket(session, requestNumber, 4, strings[1], strings[2]);
        status.send();
    }

    // Resolves a class by name for the lazily cached class constant.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception as an Error and keeps it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character seed is changed, by XOR with 0x34.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x34);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // The key repeats every five indexes, and the array is rewritten in place before the
        // string is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}

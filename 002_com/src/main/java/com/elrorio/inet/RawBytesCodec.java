/*
 * Codec for wire type 60 that moves a HexDataCommand2 payload as bare bytes, with no length or
 * header of its own. getClasses names the one command class this codec serves, loaded by name on
 * first use. read builds a new command from whatever bytes the stream reports as available at that
 * moment. write sends the payload unframed, so the read side has nothing else to go on for the
 * payload's size.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawBytesCodec implements ProtocolCodecType {

    private static final String className = xorDecode(toXorSeed(""));

    /**
     * Filled by the first getClasses call. It is not synchronized, so two first calls may both
     * resolve the class.
     */
    static Class codecClass;

    public int getTypeId() {
        return 60;
    }

    public Class[] getClasses() {
        // A fresh array is returned on every call, so changing it cannot alter the cached class.
        return new Class[]{
            codecClass == null ? (codecClass = loadClass(className)) : codecClass
        };
    }

    public void write(Command arg, OutputStream output) throws IOException {
        // Any Command that is not a HexDataCommand2 raises ClassCastException here.
        HexDataCommand2 data = (HexDataCommand2) arg;
        output.write(data.getData());
    }

    public Command read(Session session, InputStream input) throws IOException {
        // Sized by available(), so only bytes the stream can deliver without blocking right now
        // become the payload. A stream that reports 0 yields a command with an empty array.
        byte[] bytes = new byte[input.available()];
        IOTools.read(bytes, input);
        return new HexDataCommand2(session, bytes);
    }

    // Resolves a class by name for the lazily cached class constant.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an Error that carries the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character seed is XORed with 0x27; any other length is returned unchanged.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x27);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with the key for its index modulo 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}

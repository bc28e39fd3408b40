/*
 * Base for SOCKS v5 codecs: it fixes the protocol version at 5 and checks it on read. It also
 * holds one static array of ssh messages that subclasses read to choose between code paths. The
 * static initializer installs a one-slot array before building the error prefix, so the array
 * starts non-null. setMessages replaces it for every codec at once.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;

public abstract class BaseCodec implements StreamCodec<Message> {

    protected static final int VERSION = 5;

    /**
     * Shared across all subclasses and instances, with no synchronization around reads or writes.
     */
    private static com.elrorio.inet.ssh.protocol.messages.Message[] messages;

    private static final String versionErrorPrefix;
    static {
        // Runs first in the initializer, so getMessages is non-null once the class is loaded,
        // until someone sets null.
        setMessages(new com.elrorio.inet.ssh.protocol.messages.Message[1]);
        String encoded = "";
        char[] chars = encoded.toCharArray();
        char[] buffer = chars;
        int length = chars.length, i = 0;
        int seed = 29;
        for(; length > i;){
            char c = buffer[i];
            switch(i % 7) {
                case 4: c ^= (seed ^ 127); break;
                case 2: c ^= (seed ^ 58); break;
                case 3:  c ^= (seed ^ 2); break;
                case 1: c ^= (seed ^ 22); break;
                case 0: c ^= (seed ^ 43); break;
                case 5: c ^= (seed ^ 18); break;
                default: c ^= (seed ^ 25);
            }
            buffer[i++] = c;
        }
        versionErrorPrefix = new String(buffer).intern();
    }

    protected void assertVersionSupported(int version) throws IOException {
        // Compares with the literal 5, the same value as VERSION.
        if (version != 5) {
            throw new IOException(versionErrorPrefix + version);
        }
    }

    /**
     * Accepts null, which switches the subclasses' loops and lookups onto their no-table branches.
     */
    public static void setMessages(com.elrorio.inet.ssh.protocol.messages.Message[] messages) {
        BaseCodec.messages = messages;
    }

    public static com.elrorio.inet.ssh.protocol.messages.Message[] getMessages() {
        return messages;
    }
}

/*
 * Writes a message of one specific class to a FileStorage. After checkType is called, the message
 * is cast to FileAttributes2 and written as attributes, followed by the inherited defaultCodec.
 * The target class is resolved by name on the first getTargetClass call and kept in a static
 * cache. A failed name lookup surfaces as an unchecked NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.inet.transfer.FileStorage;


import java.io.IOException;

public final class ResponseWriter extends AbstractCodec {
    // Class Variables
    private static final String className = xorDecode(toXorChars(""));

    public Class getTargetClass() {
        // Not synchronized: concurrent first calls may each load the class before one assignment
        // is kept.
        return cachedClass1 == null ? (cachedClass1 = loadClass(className)) : cachedClass1;
    }

    public void write(Message file,
        FileStorage output) throws IOException {
        // checkType runs before the cast; a message that is not a FileAttributes2 makes the cast
        // throw ClassCastException.
        checkType(file);
        output.writeAttributes((FileAttributes2)file);
        // The codec is written after the attributes, so anything reading this output meets the two
        // in that order.
        output.writeCodec(defaultCodec);
    }

    // Helpers
    static Class cachedClass1;

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch(ClassNotFoundException e) {
                // ClassNotFoundException becomes an unchecked error that keeps the original
                // exception as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch(Throwable th) {
            throw rethrow(th);
        }
    }

    // Decoding of the obfuscated string constant
    private static char[] toXorChars(String xorKey) {
        char[] ca = xorKey.toCharArray();
        // A one-character input gets an extra XOR before xorDecode runs.
        if(ca.length == 1) {
            ca[0] = (char)(101 ^ ca[0]);
        }
        return ca;
    }

    private static String xorDecode(char[] ca) {
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned.
        for(int ctr = 0, len = ca.length; ctr < len; ctr++) {
            int key;
            switch(ctr % 5) {
                case 0 :
                    key = 33;
                    break;
                case 1 :
                    key = 108;
                    break;
                case 2 :
                    key = 110;
                    break;
                case 3 :
                    key = 121;
                    break;
                default :
                    key = 101;
                    break;
            }
            ca[ctr] = (char)(key ^ ca[ctr]);
        }
        return (new String(ca)).intern();
    }

    /**
     * T is inferred at the call site, so the throw is unchecked; the declared return value is
     * never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    
}

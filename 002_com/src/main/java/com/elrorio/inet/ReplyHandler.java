/*
 * Implements a protocol step whose event class is named in a decoded string, loaded on the first
 * getEventClass call and cached in a static field. write only runs the inherited checkKind on the
 * request, and the target is not used.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.inet.files.FileTarget;

import java.io.IOException;

public final class ReplyHandler
    extends ProtocolBase {

    static Class loadedClass;
    /**
     * Holds the event class name, decoded once at class load by toChars and decode.
     */
    private static final String strings = decode(toChars(""));

    public ReplyHandler() {
    }

    public Class getEventClass() {
        // Loading failures come out as NoClassDefFoundError from loadClass, and the field stays
        // null until a load succeeds.
        return loadedClass == null ? (loadedClass = loadClass(strings)) : loadedClass;
    }

    public void write(FileRequest request, FileTarget target)
        throws IOException {
        // Any failure of the kind check propagates from here, and nothing is written to target.
        checkKind(request);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    
    /**
     * A one-character input is XORed with '"' here before decode applies its index-0 key.
     */
    private static char[] toChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= '\"';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String decode(char[] chars){
        // The key comes from index modulo 5, for example index 3 uses 0x33. The array is rewritten
        // in place and the result is interned.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = '\"';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x3F;
        			break;
        		case 1:
        			out = 0x3C;
        			break;
        		case 2:
        			out = 0x27;
        			break;
        		case 3:
        			out = 0x33;
        			break;
        		default:
        			out = 0x22;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }
}

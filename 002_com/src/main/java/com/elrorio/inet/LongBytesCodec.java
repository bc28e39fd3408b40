/*
 * Implements a binary message codec with type code 103. It writes a DataCommand as an unsigned-int
 * time followed by a byte block through BytesCodec2, and reads the same two fields back in the
 * same order to build a new DataCommand for the session. The payload class is named in a decoded
 * string, resolved on the first getPayloadClasses call and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements MessageCodec7 {
	static Class payloadClass;
	/**
	 * Holds the payload class name, decoded once at class load.
	 */
	private static final String strings = xorDecode(toKeyChars(""));
	private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= 'f';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // Each character is XORed with a key picked by index modulo 5; for example index 8 uses
        // 0x6e. The array is changed in place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = 'f';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x0a;
        			break;
        		case 1:
        			out = 0x68;
        			break;
        		case 2:
        			out = 0x52;
        			break;
        		case 3:
        			out = 0x6e;
        			break;
        		default:
        			out = 0x66;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
	}
	
	
	@Override
	public int getTypeCode() {
		return 103;
	}

	@Override
	public Class[] getPayloadClasses() {
		// Builds a new one-element array on each call, so callers cannot change the cached field
		// through it.
		return new Class[] {
			payloadClass == null ?
				payloadClass = loadClass(strings) :
				payloadClass
		};
	}

	@Override
	public void write(AbstractCommand data, OutputStream stream)
		throws IOException {
		
		// Any command that is not a DataCommand causes a ClassCastException. The field order here
		// must match read: time first, then data.
		DataCommand dataCommand = (DataCommand) data;
		UnsignedInt.writeUInt(dataCommand.getTime(), stream);
		BytesCodec2.write(dataCommand.getData(), stream);
	}

	@Override
	public AbstractCommand read(Session session, InputStream stream)
		throws IOException {
		
		// Reads in the order write produced, time and then data. No command is built if either
		// read throws.
		long time = UnsignedInt.readUInt(stream);
		byte data[] = BytesCodec2.read(stream);
		return new DataCommand(session, time, data);
	}

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    
}

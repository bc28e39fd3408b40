/*
 * Encodes and decodes the payload of EncryptedDataCommand. write sends the command's data bytes
 * through BytesCodec2, and read takes bytes back the same way and wraps them with the session,
 * petition id and reply flag supplied by the caller. getName and getClasses expose the codec's
 * name and the single class it handles, loading that class on first use.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * supports {@code EncryptedDataCommand} payload
 * 
 */
public final class StreamPayloadCodec implements TypedMessageCodec {

	/**
	 * Loaded from strings[0] on the first getClasses call, then reused.
	 */
	static Class cachedClass;
	private static final String[] strings = {
		decodeString(scrambleChars("")),
		decodeString(scrambleChars(""))
	};

	public String getName() {
		return strings[1];
	}
	public Class[] getClasses() {
		return new Class[]{cachedClass==null ? cachedClass = loadClass(strings[0]) : cachedClass};
	}

	/**
	 * Any command that is not an EncryptedDataCommand fails the cast with ClassCastException.
	 */
	public void write(Command command, OutputStream os) throws IOException {
		EncryptedDataCommand privateDataRequest = (EncryptedDataCommand) command;
		BytesCodec2.write(privateDataRequest.getData(), os);
	}

	/**
	 * The framing fields come from the caller, not the stream; only the data bytes are read here.
	 */
	public Command read(Session context, long petitionId, boolean petitionExpectsReply, InputStream is) throws IOException {
		byte[] data = BytesCodec2.read(is);
		return new EncryptedDataCommand(context, petitionId, petitionExpectsReply, data);
	}
	
    static Class loadClass(String s) {
        try{
            return Class.forName(s);
        }catch(ClassNotFoundException e){
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }        
    }
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) 
            chars[0] = (char)( chars[0]^'L');
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for(int i=0, n=chars.length; i<n; i++) {
            char c = chars[i];
            switch(i%5) {
            case 0:
                c = (char)(c ^ '?');
                break;
            case 1:
                c = (char)(c ^ 'a');
                break;
            case 2:
                c = (char)(c ^ '\005');
                break;
            case 3:
                c = (char)(c ^ '?');
                break;
            default:
                c = (char)(c ^ 'L');
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

}

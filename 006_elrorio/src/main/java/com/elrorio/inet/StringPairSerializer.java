/*
 * Serializes a ServiceRequest as its name token followed by up to two argument tokens, and
 * rebuilds the request from them on read. It reports itself disabled through isEnabled. Like the
 * other codecs it resolves its type lazily, here into ServiceRequest.loadedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringPairSerializer implements Codec2 {

    private static final String EMPTY = ""; 
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public StringPairSerializer() {
    }

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return (ServiceRequest.loadedClass == null) ? (ServiceRequest.loadedClass = ServiceRequest.loadClass(strings[2])) : ServiceRequest.loadedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream outputstream) throws IOException {
    	ServiceRequest request = (ServiceRequest)command;
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);
        String primary = request.getPrimaryArgument();
        // The primary argument is written only when StringTools.isValidString accepts it, so one
        // or two tokens can follow the name on the wire.
        if(StringTools.isValidString(primary)) {
            MessageIO.writeToken(EMPTY + primary, strings[0], false, true, outputstream);
        }
        // The secondary argument is written unconditionally, after any primary.
        MessageIO.writeToken(request.getSecondaryArgument(), strings[0], false, true, outputstream);
    }

    public Command read(Session messagebinding, InputStream inputstream) throws IOException {
        String s = MessageIO.readToken(inputstream, false, strings[0]);
        if (!s.equalsIgnoreCase(getName())) {
            return null;
        }
        // Both values may be absent, and each is checked for null before use below.
        String primary = MessageIO.readValue(inputstream, strings[0]);
        String secondary = MessageIO.readValue(inputstream, strings[0]);
    	// When primary is present and starts with EMPTY, the first value read becomes the second
    	// constructor argument, and the second value read, or EMPTY if absent, becomes the first.
    	// Otherwise primary, or EMPTY, is first and the second argument is EMPTY.
    	if(primary != null && primary.startsWith(EMPTY)) {
    		String argument = secondary;
        	return new ServiceRequest(messagebinding, argument != null ? argument : EMPTY, primary);
    	}
        return new ServiceRequest(messagebinding, primary != null ? primary : EMPTY, EMPTY);
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

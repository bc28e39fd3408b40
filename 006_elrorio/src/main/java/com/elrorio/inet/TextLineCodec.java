/*
 * Encodes a text message as one type byte, the text's bytes in the charset named by strings[0] and
 * a line feed. It reads a message back by taking a line and wrapping it in an ErrorPacket. The
 * message class it handles is loaded by name on first request and kept in the static textClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextLineCodec extends MessageCodec3 {

    private static final byte TYPE_BYTE = 1;

    static Class textClass;
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

	public byte getCode() { 
		return TYPE_BYTE;
	}

	public Class getMessageClass() {
		if(textClass == null) {
			textClass = loadClass(strings[1]);
		}
		return textClass;
	}
	
	public Message read(InputStream inputstream) throws IOException {
        String s = readLine(inputstream);
		return new ErrorPacket(s);
	}

	// Writes the type byte, the encoded text and a trailing line feed.
	public void write(Message message, OutputStream outputstream) throws IOException {
		checkType(message);
        // getBytes with a charset name throws UnsupportedEncodingException, an IOException, if
        // that charset is not supported.
        byte as[] = ((ErrorPacket)message).getMessage().getBytes(strings[0]);
        // Two extra bytes hold the type byte and the trailing line feed: a 3-byte text gives a
        // 5-byte buffer {1, t0, t1, t2, 10}.
        byte buf[] = new byte[as.length + 2];
        buf[0] = TYPE_BYTE;
        System.arraycopy(as, 0, buf, 1, as.length);
        buf[buf.length - 1] = 10;
        // The whole frame goes out in a single write call.
        outputstream.write(buf);
	}

    /**
     * Loads the named class, reporting a missing class as a
     * <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // initCause returns Throwable, so the cast is needed to throw the error with its cause
            // attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * Codec for the message with code 'E', which on the wire is the byte 'E' followed by a newline.
 * read consumes only one byte, which must be the newline, so the code byte has already been read
 * by the time it runs. It returns one shared DirectoryEndMessage rather than a new object.
 * getMessageClass resolves the message class by name on first use and caches it in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingMessageCodec extends MessageCodec3 {

	private static final String[] encodedStrings = {
	decode(toChars("")),
	decode(toChars(""))
	};

    private static final byte messageCode = 'E';
    /**
     * Every successful read returns this same instance, so anything set on it is seen by all
     * readers.
     */
    private static final DirectoryEndMessage sharedMessage;

    static {
        sharedMessage = new DirectoryEndMessage();
    }

    public byte getCode() {
        return messageCode;
    }

    static Class cachedClass;

	public Class getMessageClass() {
		// Not synchronized, so concurrent first calls may each load the class.
		if (cachedClass == null) {
			cachedClass = loadClass(encodedStrings[0]);
		}
		return cachedClass;
	}

    public Message read(final InputStream inputStream) throws IOException {
        final int sample = inputStream.read();

        // End of stream (-1) and any byte other than newline (10) both throw IOException with a
        // fixed message.
        if (sample == -1 || sample != 10) {
            throw new IOException(encodedStrings[1]);
        }

        return sharedMessage;
    }

    public void write(final Message message, final OutputStream outputStream) throws IOException {
        checkType(message);

        // Writes the code byte followed by a newline, the newline being the one byte that read
        // checks.
        byte[] data = new byte[]{(byte)'E', (byte)'\n'};
        outputStream.write(data);
    }

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so getMessageClass declares no checked
	 * exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is first XORed with the constant that decode applies at every
		// fifth position.
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// Each character is XORed in place with one of five keys picked by index mod 5, and the
		// result is interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}

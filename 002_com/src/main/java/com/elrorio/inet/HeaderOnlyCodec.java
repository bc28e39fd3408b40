/*
 * Handles a message that consists of its tag alone, with no payload. write asserts that the
 * command's class equals the message class and writes the tag as one token. read takes one token
 * and returns a new HeaderOnlyMessage only when it equals the tag, ignoring case. Tag, keyword,
 * class name, assertion text and token argument are all drawn from the strings table built in the
 * static block.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.TransferCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HeaderOnlyCodec implements Codec2 {
    /**
     * Index 0 is passed to both writeToken and readToken, so output and input stay in step.
     */
    private static final String[] strings;

    static {
        strings = new String[5];
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
        strings[3] = decodeString(toCharArrayXor(""));
        strings[4] = decodeString(toCharArrayXor(""));
    }

	public String getTag() {
		return strings[2];
	}

	public Class getMessageClass() {
		// Loads the class named by strings[3] on first use and keeps it in
		// HeaderOnlyMessage.cachedClass afterwards.
		return (HeaderOnlyMessage.cachedClass == null)?(HeaderOnlyMessage.cachedClass = HeaderOnlyMessage.loadClass(strings[3])):HeaderOnlyMessage.cachedClass;
	}

	public String getKeyword() {
		return strings[4];
	}

	public boolean hasPayload() {
		return false;
	}

	/**
	 * The assertion runs first, so a command of any other class fails before anything reaches the
	 * stream.
	 */
	public void write(TransferCommand cmd, OutputStream os) throws IOException {
		Assert.areEqual(cmd.getClass(), getMessageClass(), strings[1]);
        MessageIO.writeToken(getTag(), strings[0], false, false, os);
	}

	/**
	 * A token that is not the tag yields null rather than an exception.
	 */
	public TransferCommand read(Session s, InputStream is) throws IOException {
        if (!MessageIO.readToken(is, false, strings[0]).equalsIgnoreCase(getTag()))
            return null;

        return new HeaderOnlyMessage(s);
	}

	// STRING OBFUSCATION HELPER METHODS
    private static char[] toCharArrayXor(String value) {
        // Alters only a single-character input, using the same constant that keyAt returns for i
        // mod 5 == 4.
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x73;

        return chars;
    }

    /**
     * XORs each character with keyAt of its index, so the keys repeat every five characters. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ keyAt(i));

        return new String(chars).intern();
    }

    private static int keyAt(int i) {
        switch(i % 5) {
            case 0:
                return 0x30;
            case 1:
                return 0x2a;
            case 2:
                return 0x64;
            case 3:
                return 0x2d;
            default:
                return 0x73;
        }
    }
}

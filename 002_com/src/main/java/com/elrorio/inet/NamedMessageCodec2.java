/*
 * Carries a ValidatedTextEvent as two tokens: the tag, then the message text. Both token calls
 * share strings[3] as their second argument. read returns null when the first token is not the
 * tag, ignoring case. Otherwise it reads the text token and wraps it together with the session.
 * The message class is resolved lazily and cached in ValidatedTextEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.TransferCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec2 implements Codec2 {
    private static final String[] strings;

    static {
        strings = new String[4];
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
        strings[3] = decodeString(toCharArrayXor(""));
    }
	public String getTag() {
		return strings[2];
	}

	public Class getMessageClass() {
		return (ValidatedTextEvent.cachedClass == null)?(ValidatedTextEvent.cachedClass = ValidatedTextEvent.loadClass(strings[1])):ValidatedTextEvent.cachedClass;
	}

	public String getKeyword() {
		return strings[0];
	}

	public boolean hasPayload() {
		return false;
	}

	/**
	 * There is no class assertion before the cast, so any other command type fails with
	 * ClassCastException.
	 */
	public void write(TransferCommand cmd, OutputStream os) throws IOException {
		ValidatedTextEvent msg = (ValidatedTextEvent)cmd;
        MessageIO.writeToken(getTag(), strings[3], false, false, os);
        // The last flag is true for the text token and false for the tag. read passes true for the
        // text as well, so the two sides must change together.
        MessageIO.writeToken(msg.getText(), strings[3], false, true, os);
	}

	public TransferCommand read(Session s, InputStream is) throws IOException {
        if (!MessageIO.readToken(is, false, strings[3]).equalsIgnoreCase(getTag()))
            return null;

        // Reads with the true flag to match how write emitted the text.
        String msgText = MessageIO.readToken(is, true, strings[3]);
        return new ValidatedTextEvent(s, msgText);
	}

	// STRING OBFUSCATION HELPER METHODS
    private static char[] toCharArrayXor(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x6f;

        return chars;
    }

    /**
     * XORs each character with keyAt of its index mod 5 and returns the interned string.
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
                return 0x6d;
            case 1:
                return 0x39;
            case 2:
                return 0x6c;
            case 3:
                return 0x6e;
            default:
                return 0x6f;
        }
    }
}

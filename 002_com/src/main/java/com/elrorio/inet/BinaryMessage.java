/*
 * Wraps a byte payload as a session command, built either from raw bytes or from text encoded with
 * a fixed charset entry, and decodes it back to text when asked. accept hands the message to a
 * BinaryMessageHandler, and the strings table supplies the charset, the command name and the
 * pieces that render its parameters.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryMessage extends AbstractCommand {
	private final byte[] data;

	public BinaryMessage(Session session, long timestamp, byte[] data) {
		super(session, timestamp);
		Assert.notNull(data);
		// Stored without copying, so getData returns the caller's own array and later changes to
		// it show through.
		this.data = data;
	}

	public BinaryMessage(Session session, String text) {
		// The value from nextId(session) fills the timestamp slot; getText uses the same charset
		// entry, so text round-trips.
		this(session, nextId(session), StringTools.encode(text, strings[0]));
	}

	public byte[] getData() {
		return data;
	}

	public String getText() {
		return StringTools.decode(data, strings[0]);
	}

	public String getName() {
		return strings[3];
	}

	public String getParametersString() {
		// Renders as a prefix, the inherited id, a separator, then the decoded text.
		return strings[2] + id + strings[1] + getText();
	}

	/**
	 * The cast throws ClassCastException for any handler that is not a BinaryMessageHandler.
	 */
	protected void accept(EventHandler handler) {
		((BinaryMessageHandler) handler).handle(this);
	}

	private static final String strings[] = {
			decryptString(toCharArrayXor("")),
			decryptString(toCharArrayXor("")),
			decryptString(toCharArrayXor("")),
			decryptString(toCharArrayXor(""))
	};

    /**
     * Only a one-character input is altered, XORed with the value decryptString uses at every
     * fifth position; longer inputs pass through unchanged.
     */
    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 24; };
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 72; /*H*/ break;
                case 1: str[i] ^= 31; break;
                case 2: str[i] ^= 118; /*v*/ break;
                case 3: str[i] ^= 110; /*n*/ break;
                default: str[i] ^= 24;
            }
        }
        return new String(str).intern();
    }

    /** Resolves a class by name for the codecs of this message. */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}

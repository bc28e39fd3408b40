/*
 * A text codec for a command without parameters. write emits only the command name as a token.
 * read takes one token and builds a NamedEvent2 when it matches the name case-insensitively;
 * otherwise it returns null. The command class is resolved lazily and cached in the static field
 * of NamedEvent2, so every user of that cache shares one lookup.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class KeepAliveCodec
	implements Codec2
{

	public String getName() {
		return strings[0];
	}

	public Class getType() {
		return NamedEvent2.cachedClass == null
			? NamedEvent2.cachedClass = NamedEvent2.loadClass(strings[4])
			: NamedEvent2.cachedClass;
	}

	public String getTag() {
		return strings[2];
	}

	public boolean isBinary() {
		return false;
	}

	public void write(Command command, OutputStream out) throws IOException {
		// The class must equal getType exactly, so subclasses of NamedEvent2 are rejected, with
		// strings[3] as the message.
		Assert.areEqual(command.getClass(), getType(), strings[3]);
		// strings[1] is passed to both writeToken and readToken, keeping the two directions
		// symmetric.
		MessageIO.writeToken(getName(), strings[1], false, false, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		String name = MessageIO.readToken(in, false, strings[1]);
		// The comparison ignores case, so the peer may send the name in any case.
		return name.equalsIgnoreCase(getName()) ? new NamedEvent2(session) : null;
	}

/*....Obfuscated constants.........................................................................*/

	private static final String strings[] = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // Single-character inputs get an extra XOR with 60 first.
		 if (chars.length == 1) chars[0] ^= 60; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 5, 16, 114, 41 and 60.
	 */
	private static String decode(char chars[]) {
		int u = 0;
		int l = chars.length;
		while (l > u) {
			int u3 = u % 5;
			char c = chars[u];
			char new_c;
			switch (u3) {
			case 0:
				new_c = (char)(c ^ 5);
				break;
			case 1:
				new_c = (char)(c ^ 16);
				break;
			case 2:
				new_c = (char)(c ^ 114);
				break;
			case 3:
				new_c = (char)(c ^ 41);
				break;
			default:
				new_c = (char)(c ^ 60);
				break;
			}
			chars[u] = new_c;
			u++;
		}
		return new String(chars).intern();
	}

	private static String decode(String s) {
		return decode(toCharArray(s));
	}

}

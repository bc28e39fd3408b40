/*
 * A binary codec for TextCommandEvent. write emits the command name token and then the text token.
 * read takes the name token, returns null if it does not match case-insensitively, then reads the
 * text token and maps null to an empty string. The command class is looked up lazily and cached in
 * the static classCache of TextCommandEvent, which other code sharing that field also sees.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathCodec
	implements Codec2
{

	public String getName() {
		return strings[1];
	}

	/**
	 * The lookup runs only while classCache is null; later calls reuse the cached class.
	 */
	public Class getType() {
		return TextCommandEvent.classCache == null
			? TextCommandEvent.classCache = TextCommandEvent.loadClass(strings[3])
			: TextCommandEvent.classCache;
	}

	public String getTag() {
		return strings[2];
	}

	public boolean isBinary() {
		return true;
	}

	public void write(Command cmd, OutputStream out) throws IOException {
		TextCommandEvent event = (TextCommandEvent) cmd;
		// The name and the text share the delimiter argument strings[0], and read uses the same
		// value.
		MessageIO.writeToken(getName(), strings[0], false, false, out);
		// Only the text token is written with the true flag, and read passes true for that token
		// alone, so the two calls must change together.
		MessageIO.writeToken(event.getText(), strings[0], false, true, out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		String name = MessageIO.readToken(in, false, strings[0]);
		if (!name.equalsIgnoreCase(getName()))
			return null;
		name = MessageIO.readToken(in, true, strings[0]);
		// A null text becomes the empty string, so TextCommandEvent never receives null from here.
		return new TextCommandEvent(session, name != null ? name : "");
	}

/*....Obfuscated constants.........................................................................*/

	private static final String strings[] = {
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // Single-character inputs get an extra XOR with 72.
		 if (chars.length == 1) chars[0] ^= 72; return chars;
	}

	/**
	 * The keys cycle by index mod 5 through 30, 71, 22, 75 and 72.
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
				new_c = (char)(c ^ 30);
				break;
			case 1:
				new_c = (char)(c ^ 71);
				break;
			case 2:
				new_c = (char)(c ^ 22);
				break;
			case 3:
				new_c = (char)(c ^ 75);
				break;
			default:
				new_c = (char)(c ^ 72);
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

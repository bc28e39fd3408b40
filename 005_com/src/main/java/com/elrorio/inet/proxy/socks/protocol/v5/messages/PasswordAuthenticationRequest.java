/*
 * Keeps a username and password as final fields of a message, assigning each only after
 * ArgChecks.checkNotNull is called on it. toString writes a label taken from a static two-entry
 * string table, then the username. The static block fills that table by XORing each character of a
 * source string with a key picked by its position.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.ArgChecks;

public class PasswordAuthenticationRequest extends Message {

	public final String username;
	public final String password;

	public PasswordAuthenticationRequest(String username, String password) {
		ArgChecks.checkNotNull((Object) username);
		this.username = username;
		ArgChecks.checkNotNull((Object) password);
		this.password = password;
	}

	@Override
	public String toString () {
		final StringBuffer sb = new StringBuffer();
		// Only the username is written, between stringTable[1] and a quote; the password field is
		// never appended.
		sb.append(stringTable[1]).append(username).append('\'');
		sb.append(stringTable[0]).append('}');
		return sb.toString();
	}

	private static final String[] stringTable;

	static {
		String[] temp = new String[2];
		// Starting at -1 lets the first pass through the loop raise i to 0 before anything is
		// stored.
		int i = -1;
		String tmp = "";
		decode:
		do {
			i++;
            char[] chars = tmp.toCharArray();
            int len = chars.length;
            for (int j = 0; (len = len) > j; j++) {
                int pos = j;
                int c = chars[pos];
                int key;

                // The key cycles through five values by position, e.g. j = 6 gives 6 % 5 = 1 and
                // so key 120.
                switch (j % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 50;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 112;
                        break;
                }
                chars[pos] = (char) (c ^ key);
            }
            String n = new String(chars).intern();
			// Index 0 stores its string and loops again, while index 1 stores and breaks, so
			// exactly two slots are filled.
			switch (i) {
				case 1:
					temp[i] = n;
					break decode;
				default:
					temp[i] = n;
					tmp = "";
					continue;
			}

		} while(true);

		stringTable = temp;

	}

}

/*
 * Carries an int status code from a password authentication reply. toString writes statusLabel,
 * the code and a closing brace. statusLabel is built once in a static block that XORs each source
 * character with a key picked by its position modulo 5.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.messages;

public class PasswordAuthenticationResponse extends Message {

	/**
	 * Stored as passed; the constructor applies no range check.
	 */
	public final int statusCode;

	public PasswordAuthenticationResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString () {
		final StringBuffer sb = new StringBuffer();
		sb.append(statusLabel).append(statusCode);
		sb.append('}');
		return sb.toString();
	}

	private static final String statusLabel;
    static {
		char[] chars = "".toCharArray();
        int len = chars.length;
        for (int j = 0; (len = len) > j; j++) {
            int pos = j;
            int c = chars[pos];
            int key;

            // For example j = 7 gives 7 % 5 = 2, which selects key 115.
            switch (j % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[pos] = (char) (c ^ key);
        }
        statusLabel = new String(chars).intern();
	}

}

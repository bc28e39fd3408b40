/*
 * Builds an authentication command that adds user, password and optional token bytes to the two
 * values handled by TripleBytesCommand, whose third byte argument is always charsetBytes. The
 * String constructor encodes its text arguments with the charset named by strings[0] and then
 * delegates to the byte[] constructor. That constructor rejects a null user or password but
 * accepts a null token. getParametersString shows the decoded user name, prints asterisks in place
 * of the password, and adds a masked token part only when a token exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class AuthCommand extends TripleBytesCommand {

    public static final String charsetName;
    public static final byte[] charsetBytes;

    private final byte[] user;
    private final byte[] password;
    private final byte[] token;

    private static final String[] strings;

    static {
        charsetName = decodeString(decodeChars(""));
        strings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };
        // strings must be filled before this line runs, because charsetName is encoded using
        // strings[0] as the charset; the static block's order carries that dependency.
        charsetBytes = StringTools.encode(charsetName, strings[0]);
    }

    public AuthCommand(Session session, String one, String two, String user, byte[] password, byte[] token) {
        // Each text argument is encoded with the same strings[0] charset that getUser later uses
        // to decode user, so a name round-trips through that one charset.
        this(session, StringTools.encode(one, strings[0]), StringTools.encode(two, strings[0]), StringTools.encode(user, strings[0]), password, token);
    }

    public AuthCommand(Session session, byte[] one, byte[] two, byte[] user, byte[] password, byte[] token) {
        super(session, one, two, charsetBytes);
        Assert.notNull(user);
        this.user = user;
        Assert.notNull(password);
        this.password = password;
        // token is not checked, so it may be null; getParametersString tests for null before
        // adding the token part.
        this.token = token;
    }

    public byte[] getUserBytes() {
        return user;
    }

    public String getUser() {
        return StringTools.decode(user, strings[0]);
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getToken() {
        return token;
    }

    public String getParametersString() {
        // Password and token never appear in this summary; only their presence affects the output,
        // through the fixed asterisk text.
        return new StringBuffer().
                append(super.getParametersString()).
                append(strings[3]).
                append(getUser()).
                append(strings[2]).
                append("****").
                append(token != null ? new StringBuffer().append(strings[1]).append("****").toString() : "").
                toString();
    }

    /**
     * Doctor the input text a little bit to hide the real strings
     */
    private static char[] decodeChars(String raw) {
        char[] charArray = raw.toCharArray();
        // Only a one-character input is changed here, and decodeString then XORs index 0 with
        // 0x1a, so a single character ends up XORed with 0x19 ^ 0x1a = 0x03.
        if (charArray.length == 1)
            charArray[0] ^= 0x19;
        return charArray;
    }

    /**
     * Transform the doctored input text into an interned string.
     */
    private static String decodeString(char[] encChars) {
        for (int i = 0, len = encChars.length; i < len; i++) {
            int xorKey;
            // The key repeats every five characters, chosen by index modulo 5; for example index 7
            // gives 7 % 5 = 2 and key 0x6c. The array is changed in place before it becomes the
            // String.
            switch (i % 5) {
                case 0:
                    xorKey = 0x1a;
                    break;
                case 1:
                    xorKey = 0x77;
                    break;
                case 2:
                    xorKey = 0x6c;
                    break;
                case 3:
                    xorKey = 0x59;
                    break;
                default:
                    xorKey = 0x19;
                    break;
            }
            encChars[i] ^= xorKey;
        }
        return new String(encChars).intern();
    }

}

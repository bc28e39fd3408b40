/*
 * Command holding two byte arrays, built from a password and an account string, plus a third array
 * that is fixed for the class. That third array is built once at class load from username, and
 * every constructor passes it on to TripleBytesCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

/**
 * Login Command.
 *
 */
public final class LoginCommand extends TripleBytesCommand {

    /**
     * Both fields are set in the static block at the end of the class.
     */
    public final static String username;
    public final static byte[] encodedUsername;

    /**
     * Second argument to StringTools.encode, used for the two strings and for username.
     */
    private final static String label = decodeString(decodeChars(""));

    public LoginCommand(Session session, byte[] data, byte[] data2) {
        super(session, data, data2, encodedUsername);
    }
    public LoginCommand(Session session, String password, String account) {
        // Both strings are turned into bytes with the same label before the byte-array constructor
        // runs.
        this(session, StringTools.encode(password, label), StringTools.encode(account, label));
    }


    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x42.
     */
    private static char[] decodeChars(String input){
        char[] keyChars = input.toCharArray();
        if(keyChars.length == 1){
            keyChars[0] ^= 0x42;
        }
        return keyChars;
    }
    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] keyChars){
        class KeyProvider {
            int getInt(int index){
                switch(index % 5){
                    case 0: return 0x3a;
                    case 1: return 0x02;
                    case 2: return 0x23;
                    case 3: return 0x71;
                }
                return 0x42;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = keyChars.length;
        for(int i=0; i<n; i++){
            keyChars[i] = (char)(keyChars[i] ^ keyProvider.getInt(i));
        }
        return new String(keyChars).intern();
    }

    static {
        // Static initializers run in textual order, so label is already set when encodedUsername
        // is built from it.
        username = decodeString(decodeChars(""));
        encodedUsername = StringTools.encode(username, label);
    }
}

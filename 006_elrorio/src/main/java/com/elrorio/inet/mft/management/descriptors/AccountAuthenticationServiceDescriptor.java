/*
 * Describes an account-based authentication service; its only behaviour is toString, which returns
 * a string built once in the static initializer by passing a literal through toKeyChars and then
 * decodeToString.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * Assigned exactly once in the static block, so toString never sees it unset.
     */
    private static final String label;

    static {
        label = decodeToString(toKeyChars(""));
    }

    public String toString() {
        return label;
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 0x70 here and then with 123 in decodeToString,
            // so its net key is 0x70 ^ 123 = 11.
            target[i] = (char)(target[i] ^ 0x70);
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decodeToString(char chars[]) {
        int j = chars.length;
        char buffer[] = chars;
        for(int i = 0; (j = buffer.length) > i; i++) {
            char target[] = buffer;
            int l = i;
            char c = target[l];
            int k;
            // The key index is i % 5, so positions 0 and 5 both use 123, and positions 4 and 9
            // both use 112.
            switch(i % 5) {
            case 0:
                k = 123;
                break;

            case 1:
                k = 113;
                break;

            case 2:
                k = 124;
                break;

            case 3:
                k = 40;
                break;

            default:
                k = 112;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        // The array was changed in place, and interning makes equal results share one String
        // instance.
        return (new String(buffer)).intern();
    }
}

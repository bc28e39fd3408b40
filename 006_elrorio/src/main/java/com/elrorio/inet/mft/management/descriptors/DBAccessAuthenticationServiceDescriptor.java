/*
 * Describes an authentication service reached through a database URL, together with an optional
 * account template name. The constructor sends the URL through setUrl, which calls
 * Assert.isValidString, and stores the template name unchecked. After the no-argument constructor,
 * getUrl returns an empty string and getAccountTemplate returns null. toString gives a label built
 * once in the static block from toKeyChars and decodeToString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String url;
    private String accountTemplate;
    private static final String label;

    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    public DBAccessAuthenticationServiceDescriptor() {
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return label;
    }

    /**
     * Takes a directory but ignores it and changes no state.
     */
    public void setAccountsDirectory(String accountsDirectory) {
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 0x24 here and then with 29 in decodeToString, so
            // its net key is 0x24 ^ 29 = 0x39.
            target[i] = (char)(target[i] ^ 0x24);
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
            switch(i % 5) {
            case 0:
                k = 29;
                break;

            case 1:
                k = 34;
                break;

            case 2:
                k = 57;
                break;

            case 3:
                k = 84;
                break;

            default:
                k = 36;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        // Interning lets equal results from repeated calls share one String object.
        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
    }
}

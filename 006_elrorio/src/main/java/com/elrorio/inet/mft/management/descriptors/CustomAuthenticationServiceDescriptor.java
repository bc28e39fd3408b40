/*
 * Describes an authentication service backed by a class named in configuration, plus an optional
 * account template name. The two-argument constructor runs both setters, so the class name goes
 * through Assert.isValidString while the template name is stored without a check. The no-argument
 * constructor leaves both fields null. After it, the class-name getter answers an empty string but
 * getAccountTemplate returns null. toString returns a label built once in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String authenticationClassName;
    private String accountTemplate;
    private static final String label;

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }

    public String getAuthenticationClassName() {
        return authenticationClassName != null ? authenticationClassName : "";
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Stored without any check, so null and empty names are both kept.
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return label;
    }

    /**
     * Accepts a directory but ignores it; nothing is stored or checked.
     */
    public void setAccountsDirectory(String accountsDirectory) {
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 6 here and then with 53 in decodeToString, so
            // its net key is 6 ^ 53 = 51.
            target[i] = (char)(target[i] ^ 6);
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
            // Positions cycle through the keys 53, 58, 119, 8 and 6, so index 7 uses 119.
            switch(i % 5) {
            case 0:
                k = 53;
                break;

            case 1:
                k = 58;
                break;

            case 2:
                k = 119;
                break;

            case 3:
                k = 8;
                break;

            default:
                k = 6;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
    }
}

/*
 * Holds two settings for an authentication service, a debug switch and an optional account
 * template name, as plain bean properties with no validation. toString returns one display name
 * built once at class initialization, so every instance shows the same text whatever its settings.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * Read by PamAuthenticationServicePanel: any nonzero value flips Event.flowToggle in its
     * constructor and makes its selectTemplate stop after the first combo item.
     */
    public static int flowState;
    private boolean debugEnabled;
    private String accountTemplate;
    private static final String DISPLAY_NAME = decrypt(toXorChars(""));

    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves debugEnabled false and accountTemplate null.
     */
    public PamAuthenticationServiceDescriptor() {
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Null means no template; the panel passes null when its template check box is cleared.
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return DISPLAY_NAME;
    }

    // Decodes the obfuscated string constants.
    private static String decrypt(char[] toChars) {
        // In-place XOR of every char with a key picked by index mod 5, keys 55, 56, 50, 110, 82;
        // index 3 gives key 110 and index 8 gives 8 % 5 = 3, also key 110.
        char[] chars = toChars;
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }


    /**
     * A one-char string is XORed with 0x52 here and then again in decrypt; longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

}

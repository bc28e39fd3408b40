/*
 * Holds an array of account templates and provides one shared default template. The static block
 * builds label, then a string s, then DEFAULT_TEMPLATE, whose single virtual file descriptor takes
 * s. It then sets the template's enabled, e-mail transfer and password-change flags to true.
 * DEFAULT_TEMPLATE must exist before any no-argument constructor wraps it, and the static block
 * guarantees that. Every no-argument instance holds the same DEFAULT_TEMPLATE object, so a change
 * made to it shows in all of them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import com.elrorio.inet.vfs.AccountTemplate;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor {

    /**
     * A blank final, assigned only in the static block at the end of the class.
     */
    public static final AccountTemplate DEFAULT_TEMPLATE;
    private AccountTemplate templates[];
    private static final String label;

    public AccountTemplateServiceDescriptor(AccountTemplate templates[]) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        this(new AccountTemplate[] {
            DEFAULT_TEMPLATE
        });
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void setTemplates(AccountTemplate templates[]) {
        // Stores the given array reference as it is, with no null check, and getTemplates hands
        // that same reference back.
        this.templates = templates;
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
            // A one-character input is XORed with 0x22 here and then with 17 in decodeToString, so
            // its net key is 0x22 ^ 17 = 0x33.
            target[i] = (char)(target[i] ^ 0x22);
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
                k = 17;
                break;

            case 1:
                k = 57;
                break;

            case 2:
                k = 123;
                break;

            case 3:
                k = 55;
                break;

            default:
                k = 34;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
        // Decoded before DEFAULT_TEMPLATE because the file descriptor below takes it as an
        // argument.
        String s = decodeToString(toKeyChars(""));
        DEFAULT_TEMPLATE = new AccountTemplate(decodeToString(toKeyChars("")), (new VirtualFileDescriptor[] {
            new VirtualLocalFileDescriptor("", new AccessPermissions(), s, true)
        }));
        DEFAULT_TEMPLATE.setEnabled(true);
        DEFAULT_TEMPLATE.setEmailFileTransferAllowed(true);
        DEFAULT_TEMPLATE.setPasswordChangingAllowed(true);
    }
}

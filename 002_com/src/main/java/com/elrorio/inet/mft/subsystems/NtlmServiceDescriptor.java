/*
 * Holds the settings of one authentication service entry: a host, a Windows domain and an optional
 * account template name, exposed as bean getters and setters. Host and domain go through
 * Assert.isValidString both in the three-argument constructor and in their setters, while the
 * account template is stored as given, null included. toString joins three static label strings,
 * each followed by the matching field and a single quote; those labels are built once at class
 * initialization by the two private helpers.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * Read by NtlmServiceDescriptorPanel: when true, its constructor flips Event.flowToggle and
     * its selectTemplate stops after examining the first combo item.
     */
    public static boolean flowFlag;
    private String host;
    private String windowsDomain;
    private String accountTemplate;
    /**
     * Built in declaration order when the class initializes; toString uses indexes 0 to 2.
     */
    private static final String[] STRINGS = {decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars(""))};

    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves all three fields null and skips validation until the setters are called.
     */
    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * No check here, because null means no template; the panel passes null when its template check
     * box is cleared.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String toString() {
        return new StringBuffer(STRINGS[0]).append(host).append('\'')
                .append(STRINGS[1]).append(windowsDomain).append('\'')
                .append(STRINGS[2]).append(this.accountTemplate).append('\'')
                .append("").toString();
    }

    // Decodes the obfuscated string constants.
    private static String decrypt(char[] toChars) {
        // XORs each char in place, so the array passed in is changed. The key depends on index mod
        // 5: index 7 gives 7 % 5 = 2, key 12; indexes 4 and 9 fall to the default key 121.
        char[] chars = toChars;
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


    /**
     * A one-char string gets an extra XOR with 0x79 before decrypt runs, so its single char is
     * XORed twice in total; longer strings are returned as plain char arrays.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }
}

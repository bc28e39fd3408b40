/*
 * Describes an LDAP authentication source that works from a user DN pattern. It holds the host,
 * port, pattern, account template, an SSL flag and an empty-password flag. The full constructor
 * calls each setter in turn, so host, port and pattern pass through their Assert calls before they
 * are stored. The no-argument constructor leaves the fields null, zero or false, and the getters
 * replace a null host or pattern with an empty string and a zero port with DEFAULT_PORT. STRINGS
 * holds the message for the port check and the text that toString returns.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    public static final int DEFAULT_PORT = 389;
    private String host;
    private int port;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;
    private boolean emptyPasswordAllowed;
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed) {
        setHost(host);
        setPort(port);
        setUserDNPattern(userDNPattern);
        setAccountTemplate(accountTemplate);
        setUseSsl(useSsl);
        setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    public LDAPAccessAuthenticationServiceDescriptor() {}

    public String getHost() {
        // A null host, as left by the no-argument constructor, reads as the empty string rather
        // than null.
        return host != null ? host : "";
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // An unset port of 0 returns DEFAULT_PORT, so a default-constructed descriptor reports
        // 389.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // The port is stored only after the range check on 1 to 65535 inclusive returns, so 1 and
        // 65535 are the extreme values handed to it.
        Assert.inRangeInclusive(port, 1L, 65535L, STRINGS[0]);
        this.port = port;
    }

    public String getUserDNPattern() {
        return userDNPattern != null ? userDNPattern : "";
    }

    public void setUserDNPattern(String userDNPattern) {
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    public String getAccountTemplate() {
        // Unlike host and pattern, this getter has no null fallback and its setter has no check,
        // so it can return null.
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    public String toString() {
        return STRINGS[1];
    }

    public void setAccountsDirectory(String path) {
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with 0x3d here, and decode then applies its own
        // index-0 key to it as well.
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5, so characters 0, 5, 10 and so on all use 76.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes repeated equal constants share one pooled String.
        return new String(chars).intern();
    }
}

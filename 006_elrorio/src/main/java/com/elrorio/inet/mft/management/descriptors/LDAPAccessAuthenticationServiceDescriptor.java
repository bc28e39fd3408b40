/*
 * Describes an LDAP server used for authentication: host, port, a user DN pattern, an account
 * template and flags for SSL and for accepting empty passwords. The setters check the host, the
 * port range and the pattern; the getters report "" for an unset host or pattern and 389 for an
 * unset port. setAccountsDirectory accepts a value but keeps nothing. Unlike
 * LDAPAuthenticationServiceDescriptor it holds no bind credentials, base DN or filter.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    public static final int DEFAULT_PORT = 389; // the Internet-assigned LDAP port

    private String host;
    private int port;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;
    private boolean emptyPasswordAllowed;

    static private final String[] messages;

    static {
        String[] temp = new String[2];
        temp[0] = decodeString(toScrambledChars(""));
        temp[1] = decodeString(toScrambledChars(""));
        messages = temp;
    }

    /**
     * Each value passes through its setter, so the same checks apply as when fields are set one by
     * one.
     */
    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl,
                                                     boolean emptyPasswordAllowed) {
        setHost(host);
        setPort(port);
        setUserDNPattern(userDNPattern);
        setAccountTemplate(accountTemplate);
        setUseSsl(useSsl);
        setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    public LDAPAccessAuthenticationServiceDescriptor() {
    }

    public String getHost() {
        // An unset host reads as "".
        return host != null ? host : "";
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // 0 is the unset state left by the no-argument constructor, and it reads as 389.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive; messages[1] is the failure text.
        Assert.inRangeInclusive(port, 1, 65535, messages[1]);
        this.port = port;
    }

    public String getUserDNPattern() {
        return userDNPattern != null ? userDNPattern : "";
    }

    public void setUserDNPattern(String userDNPattern) {
        // Null is refused, but "" is accepted and reads back the same as unset.
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Unchecked; null is stored and returned unchanged, unlike the other string getters.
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
        return messages[0];
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x4e, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x4e;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 44;
                    break;
                case 1:
                    encoded[i] ^= 77;
                    break;
                case 2:
                    encoded[i] ^= 83;
                    break;
                case 3:
                    encoded[i] ^= 90;
                    break;
                default:
                    encoded[i] ^= 78;
            }
        }
        return new String(encoded).intern();
    }

    public void setAccountsDirectory(String accountsDir) {
        // intentionally empty
    }
}

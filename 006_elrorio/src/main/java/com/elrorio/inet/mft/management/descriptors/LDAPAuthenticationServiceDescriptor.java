/*
 * Describes an LDAP directory used for authentication: server host and port, the DN and password
 * to bind with, the base DN and filter for searches, an account template, a hasher class name and
 * an SSL flag. Every string except the account template is checked on set and reads as "" while
 * unset, and the port reads as 389 while it is 0. The copy constructor copies fields directly
 * rather than through the setters, so unset fields of the source stay unset in the copy instead of
 * failing the setter checks. setAccountsDirectory accepts a value but keeps nothing.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    public static final int DEFAULT_PORT = 389;    // the Internet-assigned LDAP port

    private String host;
    private int port;
    private String userDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;

    static private final String[] messages;

    static {
        String[] temp = new String[2];
        temp[0] = decodeString(toScrambledChars(""));
        temp[1] = decodeString(toScrambledChars(""));
        messages = temp;
    }

    /**
     * Runs every setter, so each argument except accountTemplate and useSsl passes an Assert check
     * first.
     */
    public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String password, String baseDN,
                                               String filter, String accountTemplate, String hasherClassName, boolean useSsl) {
        setHost(host);
        setPort(port);
        setUserDN(userDN);
        setPassword(password);
        setBaseDN(baseDN);
        setFilter(filter);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setUseSsl(useSsl);
    }

    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor another) {
        // Reads raw fields, not getters, so a null string or a 0 port is copied as is and the copy
        // reports the same defaults.
        host = another.host;
        port = another.port;
        userDN = another.userDN;
        password = another.password;
        baseDN = another.baseDN;
        filter = another.filter;
        accountTemplate = another.accountTemplate;
        hasherClassName = another.hasherClassName;
        useSsl = another.useSsl;
    }

    public LDAPAuthenticationServiceDescriptor() {
    }

    public String getHost() {
        return host != null ? host : "";
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // 0 means unset and reads as 389.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive with messages[0] as the failure text.
        Assert.inRangeInclusive(port, 1, 65535, messages[0]);
        this.port = port;
    }

    public String getUserDN() {
        return userDN != null ? userDN : "";
    }

    public void setUserDN(String userDN) {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getPassword() {
        // An unset password reads as "", the same as one set to "".
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN() {
        return baseDN != null ? baseDN : "";
    }

    public void setBaseDN(String baseDN) {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter() {
        return filter != null ? filter : "";
    }

    public void setFilter(String filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    public String getAccountTemplate() {
        // The only string getter without a default, so it may return null.
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        // Only the name is stored; nothing here loads or checks the class.
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(String hasherClassName) {
        Assert.notNull(hasherClassName);
        this.hasherClassName = hasherClassName;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String toString() {
        return messages[1];
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x35, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x35;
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
                    encoded[i] ^= 32;
                    break;
                case 1:
                    encoded[i] ^= 84;
                    break;
                case 2:
                    encoded[i] ^= 54;
                    break;
                case 3:
                    encoded[i] ^= 102;
                    break;
                default:
                    encoded[i] ^= 53;
            }
        }
        return new String(encoded).intern();
    }

    public void setAccountsDirectory(String accountsDir) {
        // intentionally empty
    }
}

/*
 * Describes an LDAP authentication source that works by searching. It holds the connection
 * settings (host, port, SSL), a bind DN and password, a search base and filter, an account
 * template and a hasher class name. The full constructor runs every setter, so each checked field
 * is stored only after its Assert call returns. The copy constructor assigns fields directly
 * instead, with no checks. The getters turn null strings into empty ones and a zero port into
 * DEFAULT_PORT, so a default-constructed descriptor reports port 389 and empty strings everywhere
 * except the account template.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    public static final int DEFAULT_PORT = 389;
    private String host;
    private int port;
    private String userDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String password, String baseDN, String filter, String accountTemplate, String hasherClassName, boolean useSsl) {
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

    /**
     * This reads the source's raw fields rather than its getters. Unset values therefore stay null
     * or 0 in the copy, and the copy's own getters apply the fallbacks later.
     */
    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor descriptor) {
        this.host = descriptor.host;
        this.port = descriptor.port;
        this.userDN = descriptor.userDN;
        this.password = descriptor.password;
        this.baseDN = descriptor.baseDN;
        this.filter = descriptor.filter;
        this.accountTemplate = descriptor.accountTemplate;
        this.useSsl = descriptor.useSsl;
    }

    public LDAPAuthenticationServiceDescriptor() {}

    public String getHost() {
        return host != null ? host : "";
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // Zero, the unset state, gives 389.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // STRINGS[0] is the message for this range check. STRINGS[1] is used only by toString.
        Assert.inRangeInclusive(port, 1L, 65535L, STRINGS[0]);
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
        // Null becomes the empty string, so a caller cannot tell an unset password from an
        // explicitly empty one.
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
        // This is the only string getter without a fallback. It returns null until a value is set,
        // and its setter also accepts null.
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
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
        return STRINGS[1];
    }

    public void setAccountsDirectory(String path) {
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Inputs of any length other than one pass through unchanged. A single character is XORed
        // with 6 here and then with 80 in decode.
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position 4, and every fifth position after it, takes the default branch and uses key
            // 6.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded constants are pooled and reused.
        return new String(chars).intern();
    }
}

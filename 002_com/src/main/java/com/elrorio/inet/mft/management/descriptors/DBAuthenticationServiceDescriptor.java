/*
 * Holds the settings for authenticating against a database: connection URL, credentials, SQL text,
 * an account template, a hasher class name and a statement type. Values arrive either through the
 * seven-argument constructor, which routes each one through its setter, or through the setters
 * after the no-argument constructor. The getters for URL, username, password, SQL and hasher class
 * name return an empty string while unset, but account template and statement type come back as
 * stored, possibly null. The public statement constants and the toString text are built once at
 * class load by passing literals through prepare and then decode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    /**
     * Computed once at class load; setStatementType stores any string and never compares it
     * against this constant or the one below.
     */
    public static final String QUERY_STATEMENT = decode(prepare(""));
    public static final String STORED_PROCEDURE_STATEMENT = decode(prepare(""));
    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;
    private static final String text = decode(prepare(""));

    /**
     * Each argument goes through its setter, so url must satisfy Assert.isValidString and
     * username, password and sql must be non-null, while accountTemplate, hasherClassName and
     * statementType are stored unchecked, nulls included.
     */
    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql, String accountTemplate, String hasherClassName, String statementType) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        // Copying goes back through the seven-argument constructor, so the source's raw fields,
        // not the getter fallbacks, meet the same setter checks again.
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql, descriptor.accountTemplate, descriptor.hasherClassName, descriptor.statementType);
    }

    public String getUrl() {
        return this.url != null?this.url:"";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return this.username != null?this.username:"";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return this.password != null?this.password:"";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return this.sql != null?this.sql:"";
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        // Unlike getAccountTemplate and getStatementType, this getter replaces null with an empty
        // string, so callers cannot tell an unset hasher from an empty name.
        return this.hasherClassName != null?this.hasherClassName:"";
    }

    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }

    public String getStatementType() {
        return this.statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public String toString() {
        return text;
    }

    public void setAccountsDirectory(String directory) {
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        // Only a one-character input is changed here; empty and longer arrays reach decode
        // untouched.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5; for index
     * 7, 7 % 5 = 2 selects the case-2 key, and indexes 0, 5 and 10 share the case-0 key. The
     * result is interned so equal decoded strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

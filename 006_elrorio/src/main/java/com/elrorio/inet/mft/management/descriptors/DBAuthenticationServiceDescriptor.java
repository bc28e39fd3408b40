/*
 * Describes a database-backed authentication service. It holds a connection URL, username,
 * password, SQL text, hasher class name, statement type and an optional account template name. The
 * seven-argument constructor runs every setter in turn, so the URL, username, password and SQL
 * pass their Assert checks, while the template, hasher and statement type are stored as given. The
 * copy constructor reads the other object's raw fields and feeds them through that same
 * constructor, so they face the same checks. Most getters turn a null field into an empty string;
 * getAccountTemplate and getStatementType return null as it is.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    /**
     * Both statement constants are blank finals, set in the static block after label.
     */
    public static final String STORED_PROCEDURE_STATEMENT;
    public static final String QUERY_STATEMENT;

    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;
    private static final String label;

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

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor dbAuthenticationServiceDescriptor) {
        // Uses the fields directly rather than the getters, so nulls from a default-constructed
        // source reach the setters instead of empty strings.
        this(dbAuthenticationServiceDescriptor.url, dbAuthenticationServiceDescriptor.username, dbAuthenticationServiceDescriptor.password, dbAuthenticationServiceDescriptor.sql, dbAuthenticationServiceDescriptor.accountTemplate, dbAuthenticationServiceDescriptor.hasherClassName, dbAuthenticationServiceDescriptor.statementType);
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        // Checked with Assert.notNull, not with isValidString as in setUrl.
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return sql != null ? sql : "";
    }

    public void setSql(String sql){
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(String hasherClassName){
        // No check here; a null value leaves getHasherClassName answering an empty string.
        this.hasherClassName = hasherClassName;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        // Stored without comparing it to STORED_PROCEDURE_STATEMENT or QUERY_STATEMENT, so any
        // string or null is kept.
        this.statementType = statementType;
    }

    public String toString() {
        return label;
    }

    public void setAccountsDirectory(String accountsDirectory) {
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            char target[] = chars;
            int i = 0;
            // A one-character input is XORed with 0x20 here and then with 51 in decodeToString, so
            // its net key is 0x20 ^ 51 = 0x13.
            target[i] = (char)(target[i] ^ 0x20);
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
                k = 51;
                break;

            case 1:
                k = 127;
                break;

            case 2:
                k = 47;
                break;

            case 3:
                k = 66;
                break;

            default:
                k = 32;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
        STORED_PROCEDURE_STATEMENT = decodeToString(toKeyChars(""));
        QUERY_STATEMENT = decodeToString(toKeyChars(""));
    }
}

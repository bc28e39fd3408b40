/*
 * Holds an account name plus an optional secret and token, and acts as a ValueHolder whose value
 * counts as present while the token is set. Renamer fills in the secret and token through
 * setCredentials, and clear drops both while keeping the name. copy and the copy constructor reuse
 * the same field references. toString prints asterisks for a set secret or token and "null" for an
 * unset one, taking its fixed text pieces from labels.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

public class Account implements ValueHolder {

    private static final String[] labels;

    static {
        String[] strArr = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        int chunk = 9;
        int offset = -1;
        // each chunk is followed by the length of the next one
        while (true) {
            offset++;
            char[] charArray = packed.substring(offset, Math.min(offset + chunk, packed.length())).toCharArray();
            for (int pos = 0; pos < charArray.length; pos++) {
                int slot = pos % 7;
                charArray[pos] = (char) (charArray[pos] ^ (39 ^ (slot == 0 ? 86 : slot == 1 ? 24 : slot == 2 ? 101 : slot == 3 ? 112 : slot == 4 ? 95 : slot == 5 ? 79 : 19)));
            }
            strArr[count++] = new String(charArray).intern();
            offset += chunk;
            if (offset >= length) {
                break;
            }
            chunk = packed.charAt(offset);
        }
        labels = strArr;
    }

    /**
     * name is checked by ArgChecks in every constructor and never reassigned; secret and token
     * stay null until they are set.
     */
    private String name;
    private String secret;
    private String token;

    public Account(String name, String secret, String token) {
        ArgChecks.check((Object) name);
        this.name = name;
        this.secret = secret;
        this.token = token;
    }

    /**
     * Starts with no credentials, so hasValue is false until setCredentials runs.
     */
    public Account(String name) {
        ArgChecks.check((Object) name);
        this.name = name;
    }

    /**
     * Goes through the three-argument constructor, so other's name is checked again.
     */
    public Account(Account other) {
        this(other.name, other.secret, other.token);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasValue() {
        return null != token;
    }

    @Override
    public void clear() {
        secret = null;
        token = null;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    /**
     * The secret is checked and stored before the token is checked, so if the token check throws,
     * the new secret remains next to the old token.
     */
    public void setCredentials(String secret, String token) {
        ArgChecks.check((Object) secret);
        this.secret = secret;
        ArgChecks.check((Object) token);
        this.token = token;
    }

    public Account copy() {
        return new Account(this);
    }

    /**
     * A null secret or token makes the ternary yield a null String, which StringBuilder.append
     * writes as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return (sb).append(labels[2]).append(name)
                .append('\'').append(labels[1]).append(secret == null ? null : "****")
                .append('\'').append(labels[0]).append(token == null ? null : "****")
                .append('\'').append('}').toString();
    }

}

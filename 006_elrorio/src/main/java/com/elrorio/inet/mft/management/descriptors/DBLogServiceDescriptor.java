/*
 * Describes a database log target by URL, username and password. The three-argument constructor
 * runs each setter, sending the URL to Assert.isValidString and the username and password to
 * Assert.notNull. The copy constructor instead copies the three fields directly and skips those
 * checks. Getters answer an empty string for any null field. Equality and hash code look only at
 * the URL, so two descriptors with one URL but different credentials count as equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {

    private String url;
    private String username;
    private String password;
    private static final String label;

    public DBLogServiceDescriptor(String url, String username, String password) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }

    public DBLogServiceDescriptor() {
    }

    public DBLogServiceDescriptor(DBLogServiceDescriptor dbLogServiceDescriptor) {
        // Direct field copies, so a source built with the no-argument constructor yields a copy
        // whose fields stay null.
        url = dbLogServiceDescriptor.url;
        username = dbLogServiceDescriptor.username;
        password = dbLogServiceDescriptor.password;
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
        Assert.notNull(password);
        this.password = password;
    }

    public boolean equals(Object object) {
        if(this == object)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // DBLogServiceDescriptor.
        if(object == null || getClass() != object.getClass())
            return false;
        DBLogServiceDescriptor dbLogServiceDescriptor = (DBLogServiceDescriptor)object;
        // Reads the raw field, not getUrl. If url was never set this throws NullPointerException,
        // and hashCode does the same.
        return url.equals(dbLogServiceDescriptor.url);
    }

    public int hashCode() {
        return url.hashCode();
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
            // A one-character input is XORed with 0x78 here and then with 9 in decodeToString, so
            // its net key is 0x78 ^ 9 = 0x71.
            target[i] = (char)(target[i] ^ 0x78);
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
                k = 9;
                break;

            case 1:
                k = 66;
                break;

            case 2:
                k = 54;
                break;

            case 3:
                k = 9;
                break;

            default:
                k = 120;
                break;
            }
            target[l] = (char)(c ^ k);
        }

        return (new String(buffer)).intern();
    }

    static {
        label = decodeToString(toKeyChars(""));
    }
}

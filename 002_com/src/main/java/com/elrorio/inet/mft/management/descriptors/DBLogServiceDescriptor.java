/*
 * Holds the database connection settings, URL, username and password, for a log service. The
 * three-argument constructor validates through the setters, whereas the copy constructor assigns
 * the source's fields directly and so skips those checks. Getters return an empty string for any
 * unset field. Equality and hashing depend on url alone, so two descriptors with the same URL but
 * different credentials count as equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {
    private String url;
    private String username;
    private String password;
    private static final String text = decode(prepare(""));

    public DBLogServiceDescriptor(String url, String username, String password) {
        this.setUrl(url);
        this.setUsername(username);
        this.setPassword(password);
    }

    public DBLogServiceDescriptor() {
    }

    /**
     * Copies field by field without calling the setters, so whatever the source holds, including
     * null, is carried over as is.
     */
    public DBLogServiceDescriptor(DBLogServiceDescriptor descriptor) {
        this.url = descriptor.url;
        this.username = descriptor.username;
        this.password = descriptor.password;
    }

    public String getUrl() {
        return this.url != null?this.url:"";
    }

    /**
     * Unlike username and password, which only need to be non-null, the URL has to pass
     * Assert.isValidString.
     */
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

    /**
     * Requires exactly the same runtime class, so a subclass instance is never equal, then
     * compares only the url fields directly rather than through getUrl, so the empty-string
     * fallback plays no part here.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            DBLogServiceDescriptor that = (DBLogServiceDescriptor)obj;
            return this.url.equals(that.url);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes url alone to match equals: descriptors that are equal by URL get the same hash
        // whatever their credentials.
        return this.url.hashCode();
    }

    public String toString() {
        return text;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, so the five keys repeat
     * every five positions; the interned result lets equal strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

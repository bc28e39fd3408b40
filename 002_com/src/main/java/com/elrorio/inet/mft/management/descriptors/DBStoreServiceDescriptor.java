/*
 * Holds database connection settings, URL, username and password, for a datastore service, and
 * declares Workflow and EventListener2 besides DatastoreServiceDescriptor. The three-argument
 * constructor sends each value through its setter and its checks, while the copy constructor
 * copies the raw fields directly. Getters turn unset fields into empty strings. equals and
 * hashCode look only at url, so descriptors that differ only in credentials are treated as one
 * entry in hash-based collections.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.EventListener2;
import com.elrorio.inet.mft.datastore.Workflow;
import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor, Workflow, EventListener2 {
    private String url;
    private String username;
    private String password;
    private static final String text = decode(prepare(""));

    public DBStoreServiceDescriptor(String url, String username, String password) {
        this.setUrl(url);
        this.setUsername(username);
        this.setPassword(password);
    }

    public DBStoreServiceDescriptor() {
    }

    /**
     * Direct field assignment bypasses the setters, so a source's unset fields stay unset in the
     * copy instead of failing the Assert checks.
     */
    public DBStoreServiceDescriptor(DBStoreServiceDescriptor descriptor) {
        this.url = descriptor.url;
        this.username = descriptor.username;
        this.password = descriptor.password;
    }

    public String getUrl() {
        return this.url != null?this.url:"";
    }

    /**
     * The URL must pass Assert.isValidString, which is a different check from the Assert.notNull
     * used for username and password.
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
     * Same exact-class rule as the other descriptors; only url is compared, read from the field
     * rather than the getter.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            DBStoreServiceDescriptor that = (DBStoreServiceDescriptor)obj;
            return this.url.equals(that.url);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Consistent with equals because both use url only.
        return this.url.hashCode();
    }

    public String toString() {
        return text;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * XORs position i with the key of case i % 5, for example position 6 uses the case-1 key, then
     * interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

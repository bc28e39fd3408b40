/*
 * Holds connection settings for a WebDAV endpoint: display name, host, port, optional path,
 * domain, credentials, SSL and credential flags, and a directory for transfer logs. The full and
 * copy constructors route every value through the setters, so name and host pass
 * Assert.isValidString and the port must lie in 1 to 65535. The no-argument constructor leaves
 * every field at its default without any check. Equality and hash code depend only on name, path,
 * domain, username and password, so descriptors that differ only in host, port, flags or log
 * directory compare equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {
    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;
    /**
     * Message passed to Assert.inRangeInclusive when setPort rejects a value; it is built once at
     * class initialization.
     */
    private static final String portErrorMessage = xorCharsToString(stringToXorChars(""));

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        this.setName(name);
        this.setHost(host);
        this.setPort(port);
        this.setPath(path);
        this.setDomain(domain);
        this.setUsername(username);
        this.setPassword(password);
        this.setUseSsl(useSsl);
        this.setUsingCredentials(usingCredentials);
        this.setLogDirectory(logDirectory);
    }

    /**
     * Copies through the getters into the validating constructor, so the source's values are
     * checked again by every setter.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getPath(), descriptor.getDomain(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUseSsl(), descriptor.getUsingCredentials(), descriptor.getLogDirectory());
    }

    public WebDavResourceDescriptor() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Both bounds are inclusive: 1 and 65535 are accepted, while 0 and 65536 are rejected.
        Assert.inRangeInclusive((long)port, 1L, 65535L, portErrorMessage);
        this.port = port;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseSsl() {
        return this.useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getUsingCredentials() {
        return this.usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getLogDirectory() {
        return this.logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    /**
     * This descriptor supplies no expiry, so callers always receive null.
     */
    public Long getTimeToLive() {
        return null;
    }

    /**
     * Returns a separate descriptor built by the copy constructor. The strings are shared, since
     * they are immutable.
     */
    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    public String toString() {
        return this.name;
    }

    /**
     * name is compared with equals directly, so this descriptor's name must be non-null. Each
     * other field counts null as equal only to null.
     */
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else if(object != null && this.getClass() == object.getClass()) {
            WebDavResourceDescriptor other = (WebDavResourceDescriptor)object;
            if(!this.name.equals(other.name)) {
                return false;
            } else if(this.path != null ? !this.path.equals(other.path) : other.path != null) {
                return false;
            } else if(this.domain != null ? !this.domain.equals(other.domain) : other.domain != null) {
                return false;
            } else if(this.username != null ? !this.username.equals(other.username) : other.username != null) {
                return false;
            } else {
                return this.password != null?this.password.equals(other.password):other.password == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        byte multiplier = 31;
        // Mixes in the same fields that equals compares, with multiplier 31, so equal descriptors
        // always get equal hashes. name must be non-null here as well.
        int result = multiplier * this.name.hashCode() + (this.path != null?this.path.hashCode():0);
        result = multiplier * result + (this.domain != null?this.domain.hashCode():0);
        result = multiplier * result + (this.username != null?this.username.hashCode():0);
        result = multiplier * result + (this.password != null?this.password.hashCode():0);
        return result;
    }

    /**
     * Only a one-character array is altered, by XORing its char with 111; any other length is
     * returned unchanged.
     */
    private static char[] stringToXorChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 111;
        }

        return chars;
    }

    // Decodes an XOR-masked string constant.
    private static String xorCharsToString(char[] chars) {
        // The key cycles with the index mod 5; for example, index 4 falls to the default branch
        // and uses 111. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 111;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}

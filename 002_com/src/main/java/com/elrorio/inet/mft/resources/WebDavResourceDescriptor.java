/*
 * Holds the connection settings for one WebDAV endpoint: host, port, path, domain, credentials,
 * TLS flag and log directory. The argument-taking constructors pass every value through the
 * setters, so the name, host and port checks also guard copy(). Time-to-live is not stored and
 * always reads as null. equals and hashCode use name, path, domain, username and password, so
 * host, port and the TLS flag do not affect equality.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor
{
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
     * Built once at class load and used as the message when the port check fails.
     */
    private static final String portErrorMessage = xorCharsToString(stringToXorChars(""));

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username,
                                    String password, boolean useSsl, boolean usingCredentials, String logDirectory)
    {
        setName(name);
        setHost(host);
        setPort(port);
        setPath(path);
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        setUseSsl(useSsl);
        setUsingCredentials(usingCredentials);
        setLogDirectory(logDirectory);
    }

    public WebDavResourceDescriptor(WebDavResourceDescriptor that)
    {
        this(that.getName(), that.getHost(), that.getPort(), that.getPath(),
             that.getDomain(), that.getUsername(), that.getPassword(),
             that.getUseSsl(), that.getUsingCredentials(), that.getLogDirectory());
    }

    /**
     * Skips all checks; equals and hashCode need name, path, domain and username set before use.
     */
    public WebDavResourceDescriptor() { }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        // The port must fall in 1..65535 inclusive; 0 is rejected and 443 accepted.
        Assert.inRangeInclusive(port, 1L, 65535L, portErrorMessage);
        this.port = port;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        // A null path is allowed; the factory then leaves the path out of the URL, but equals and
        // hashCode dereference it.
        this.path = path;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        // The factory joins username and domain into one login string, so a null domain is
        // appended as the text null.
        this.domain = domain;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public boolean getUseSsl()
    {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getLogDirectory()
    {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        this.logDirectory = logDirectory;
    }

    /**
     * With no backing field, the interface value is always null here.
     */
    public Long getTimeToLive() {
        return null;
    }

    public RemoteResourceDescriptor copy()
    {
        return new WebDavResourceDescriptor(this);
    }

    public String toString()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        WebDavResourceDescriptor that = (WebDavResourceDescriptor)o;

        // path, domain and username are compared directly and must be non-null; only password gets
        // the null-tolerant test.
        if(!name.equals(that.name)) return false;
        if(!path.equals(that.path)) return false;
        if(!domain.equals(that.domain)) return false;
        if(!username.equals(that.username)) return false;
        if(password != null ? !password.equals(that.password) : that.password != null) return false;

        return true;
    }

    public int hashCode()
    {
        // Hashes the same five fields as equals with multiplier 31; a null password adds 0.
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + domain.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    // XOR string decoding helpers
    private static char[] stringToXorChars(String text)
    {
        // Only a one-character input gets its single character XORed; other lengths pass through
        // unchanged.
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String xorCharsToString(char[] chars)
    {
        for (int i = 0, length = chars.length; length > i; i++)
        {
            // Masks repeat every five positions and the decoded string is interned.
            chars[i] ^= (i % 5 == 0) ? 0x33 :
                        (i % 5 == 1) ? 0x5b :
                        (i % 5 == 2) ? 0x6e :
                        (i % 5 == 3) ? 0x15 :
                        0x4f;
        }
        return new String(chars).intern();
    }
}

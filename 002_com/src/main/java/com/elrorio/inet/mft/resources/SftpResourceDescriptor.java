/*
 * Holds the connection settings for one SFTP endpoint and checks some of them as they are set. The
 * settings are name, host, port, credentials, key reference, timeout, log directory and
 * time-to-live. Both argument-taking constructors pass each value through its setter, so the name,
 * host, port and timeout checks also guard construction and copy(). equals and hashCode look only
 * at name, username, password and key, so descriptors that differ only in host, port or timeout
 * count as equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor
{
    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;
    /**
     * Static and shared by all instances; the createDirectory methods of both resource factories
     * read it to decide whether a directory they have just created must also pass the isDirectory
     * check. It defaults to false.
     */
    public static boolean validateCreatedDirectory;
    /**
     * Built once at class load through the two helpers below; entry 0 is the timeout message and
     * entry 1 the port message.
     */
    private static final String[] decodedStrings = new String[]{ xorCharsToString(stringToXorChars("")), xorCharsToString(stringToXorChars("")) };

    public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive)
    {
        setName(name);
        setHost(host);
        setPort(port);
        setUsername(username);
        setPassword(password);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    public SftpResourceDescriptor(SftpResourceDescriptor that)
    {
        this(that.getName(),
            that.getHost(),
            that.getPort(),
            that.getUsername(),
            that.getPassword(),
            that.getUsingCredentials(),
            that.getTimeout(),
            that.getKey(),
            that.getLogDirectory(),
            that.getTimeToLive());
    }

    /**
     * Skips every setter check and leaves name and username null, so equals and hashCode will
     * throw until both are set.
     */
    public SftpResourceDescriptor() { }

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
        // The port is widened to long and must lie in 1..65535 inclusive, so 0 or 70000 is
        // rejected and 22 or 65535 is accepted.
        Assert.inRangeInclusive(port, 1L, 65535L, decodedStrings[1]);
        this.port = port;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        // No check here, but equals and hashCode dereference username, so a null value breaks
        // them.
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Any value of zero or more passes; a negative timeout is rejected.
        Assert.greaterOrEqual(timeout, 0L, decodedStrings[0]);
        this.timeout = timeout;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getLogDirectory()
    {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }


    public RemoteResourceDescriptor copy()
    {
        return new SftpResourceDescriptor(this);
    }

    public String toString()
    {
        return name;
    }

    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        SftpResourceDescriptor that = (SftpResourceDescriptor)o;

        // name and username are compared directly and must be non-null; password and key use a
        // null-tolerant test where null matches only null.
        if(!name.equals(that.name)) return false;
        if(!username.equals(that.username)) return false;
        if(password != null ? !password.equals(that.password) : that.password != null) return false;
        if(key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    public int hashCode()
    {
        // Uses the same four fields as equals with multiplier 31, so equal descriptors hash alike;
        // a null password or key adds 0.
        int result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    // XOR string decoding helpers
    private static char[] stringToXorChars(String text)
    {
        // Only a one-character input is changed, by a fixed mask; an empty or longer input comes
        // back as its plain character array.
        char[] chars = text.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String xorCharsToString(char[] chars)
    {
        // Each character is XORed in place with a mask chosen by its position modulo 5, so
        // positions 0 and 5 get the same mask. The result is interned.
        for (int i = 0, length = chars.length; length > i; i++)
        {
            chars[i] ^= (i % 5 == 0) ? 0x6c :
                        (i % 5 == 1) ? 0xd :
                        (i % 5 == 2) ? 0x1a :
                        (i % 5 == 3) ? 0x9 :
                        0x5c;
        }
        return new String(chars).intern();
    }
}

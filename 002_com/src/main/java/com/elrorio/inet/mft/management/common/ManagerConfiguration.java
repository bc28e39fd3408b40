/*
 * Holds the settings for one manager connection: host, port, password, connection timeout and a
 * debug flag. The full constructor stores its arguments unchecked, while the setters check them
 * through Assert before storing. The copy constructor copies all five fields, and isSameBinding
 * compares only host and port, through InetTools.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration
{

    private String host;
    private int port;
    private String password;
    private long connectionTimeout;
    private boolean debug;
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    /**
     * Skips the null and range checks that the setters apply, so values such as port 0 or a null
     * host can only get in through this constructor.
     */
    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug)
    {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration()
    {
        // Defaults: host strings[0], port 10880, empty password, timeout 0 and debug off.
        this(strings[0], 10880, "", 0L, false);
    }

    public ManagerConfiguration(ManagerConfiguration managerconfiguration)
    {
        // All fields are primitives or Strings, so the copy and the source can change
        // independently afterwards.
        this(managerconfiguration.host, managerconfiguration.port, managerconfiguration.password, managerconfiguration.connectionTimeout, managerconfiguration.debug);
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        // Accepts 1 to 65535 inclusive, the range of port numbers; both 0 and 65536 fail, with
        // strings[1] as the message.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[1]);
        this.port = port;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout)
    {
        // Zero passes and any negative value fails, with strings[2] as the message.
        Assert.greaterOrEqual(connectionTimeout, 0L, strings[2]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug()
    {
        return debug;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Password, timeout and debug are not compared, so two configurations that differ only in
     * password count as the same binding; a null argument throws NullPointerException when its
     * fields are read.
     */
    public boolean isSameBinding(ManagerConfiguration managerconfiguration)
    {
        return InetTools.sameBinding(host, port, managerconfiguration.host, managerconfiguration.port);
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '}';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "\025\031NV}".charAt(i % 5);

        return (new String(chars)).intern();
    }
}

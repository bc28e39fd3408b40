/*
 * Holds the settings for an email service: host, port, connection type, credentials, encryption
 * and signing key aliases, sender, an optional debug file and two flags. The full constructor
 * routes every value through its setter, so the same checks apply. Every string except debugFile
 * must be non-null, and port must be between 1 and 65535. The no-argument constructor skips all
 * checks and leaves the strings null and port at 0 until the setters are called.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration
{
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;

    /**
     * Message that Assert reports when setPort receives a port outside the allowed range.
     */
    private static final String portRangeMessage = xorDecode(toXorChars(""));

    public EmailServiceConfiguration(String host, int port, String connectionType, String username,
                                     String password, String encryptionKeyAlias, String signingKeyAlias,
                                     String sender, String debugFile, boolean enableAdHocTransfer,
                                     boolean enabled)
    {
        // Calling the setters instead of assigning fields directly means a bad argument fails
        // here, before a half-valid object can escape.
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnabled(enabled);
    }

    public EmailServiceConfiguration()
    {}

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        // Each of these string setters rejects null, so a later reader can rely on a value once it
        // has been set through a setter.
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        // Both bounds are inclusive and widened to long. For example, 1 and 65535 pass, while 0
        // and 65536 fail the assertion and leave the old port in place.
        Assert.inRangeInclusive(port, 1L, 65535L, portRangeMessage);
        this.port = port;
    }
    
    public String getConnectionType()
    {
        return connectionType;
    }
    
    public void setConnectionType(String connectionType)
    {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        Assert.notNull(username);
        this.username = username;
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

    public String getEncryptionKeyAlias()
    {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias)
    {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias =  encryptionKeyAlias;
    }

    public String getSigningKeyAlias()
    {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias)
    {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias =  signingKeyAlias;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile()
    {
        return debugFile;
    }

    /**
     * Unlike the other string setters, this one accepts null.
     */
    public void setDebugFile(String debugFile)
    {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer()
    {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer)
    {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        // Applies the same pair of XOR steps as the other classes, with this class's own character
        // and keys.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '2');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x23;
                    break;
                case 1:
                    key = 0x0C;
                    break;
                case 2:
                    key = 0x2B;
                    break;
                case 3:
                    key = 0x2B;
                    break;
                default:
                    key = 0x32;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}

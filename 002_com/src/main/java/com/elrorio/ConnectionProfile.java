/*
 * Holds the settings for one remote connection (name, host, remote path, remark, local directory,
 * protocol code and optional port) and turns them into a RemoteClient. createTransport picks the
 * client class from the protocol code and applies the port only when one was set. getPort and
 * getProtocolLabel derive their results from the protocol code and also read the shared static
 * flag ProfileState.guard, which the copy constructor toggles while Event.guardEnabled is true.
 * Protocol labels come from a static table that is built once when the class loads.
 */
package com.elrorio;

import com.elrorio.inet.secure.SecureTransport;

import com.elrorio.util.event.Event;

import java.io.File;

public class ConnectionProfile
{
    String name;
    String host;
    String remotePath;
    String remark;
    File localDirectory     = null;
    /**
     * The value -1 means no port was set. createTransport then leaves each client's own port
     * alone, and getPort substitutes a default for the protocol.
     */
    int port = -1;

    public static final int TYPE_FTP = 0;
    public static final int TYPE_SFTP = 1;
    public static final int TYPE_HTTP = 2;
    public static final int TYPE_SECURE = 3;

    /**
     * Holds one of the TYPE_ codes. setProtocol accepts any int, and unknown codes reach the
     * default branches of getProtocolLabel, createTransport and getPort.
     */
    int protocol = TYPE_FTP;
    /**
     * Built during class initialization by passing each literal through toXoredChars and then
     * decodeString. getProtocolLabel reads indexes 0 to 3.
     */
    private static final String[] messages = new String[] {
        decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))};

    public ConnectionProfile( String name, String host, String path )
    {
        this(name, host, path, "");
    }

    public ConnectionProfile( String name, String host, String path, String remark )
    {
        this.name = name;
        this.host = host;
        this.remotePath = path;
        this.remark = remark;
    }

    public void setLocalDirectory( File dir )
    {
        localDirectory = dir;
    }

    public String getName()
    {
        return name;
    }

    public String getHost()
    {
        return host;
    }

    public String getRemotePath()
    {
        return remotePath;
    }

    /**
     * The four strings are duplicated with new String, so each must be non-null or this throws
     * NullPointerException. The File is shared by reference. While Event.guardEnabled is true,
     * every copy sets ProfileState.guard to the opposite of the value read on entry.
     */
    public ConnectionProfile( ConnectionProfile profile )
    {
        boolean guard = ProfileState.guard;
        name = new String(profile.name);
        host = new String(profile.host);
        remotePath = new String(profile.remotePath);
        remark = new String(profile.remark);
        localDirectory = profile.localDirectory;
        protocol = profile.protocol;
        port = profile.port;
        if (Event.guardEnabled)
            ProfileState.guard = !guard;
    }

    public File getLocalDirectory()
    {
        return localDirectory;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public int getProtocol()
    {
        return protocol;
    }

    /**
     * With the flag false, FTP gives messages[2], SECURE gives messages[3], SFTP gives messages[1]
     * and HTTP gives messages[0]. Any code outside the four gives messages[2].
     */
    public String getProtocolLabel()
    {
        boolean guard = ProfileState.guard;
        // with the guard flag set, every known protocol falls through to messages[2]
        switch (protocol)
        {
        case TYPE_FTP:
            if (!guard)
                return messages[2];
        case TYPE_SECURE:
            if (!guard)
                return messages[3];
        case TYPE_SFTP:
            if (!guard)
                return messages[1];
        case TYPE_HTTP:
            if (!guard)
                return messages[0];
            return messages[2];
        default:
            return messages[2];
        }
    }

    public void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }

    /**
     * For TYPE_SECURE the port goes to the SecureTransport before it is wrapped, and the common
     * step below sets it again on the adapter. An unknown code gets a DigestClient, the same as
     * FTP.
     */
    public RemoteClient createTransport() throws RemoteException
    {
        RemoteClient client = null;
        switch (protocol)
        {
        case TYPE_FTP:
            client = new DigestClient(getName(), getHost(), getRemotePath());
            break;
        case TYPE_SFTP:
            client = new SftpTransport(getName(), getHost(), getRemotePath());
            break;
        case TYPE_HTTP:
            client = new AltDigestClient(getName(), getHost(), getRemotePath());
            break;
        case TYPE_SECURE:
            SecureTransport transport = new SecureTransport(getName(), getHost(), getRemotePath());
            if (port != -1)
                transport.setPort(port);
            client = new SecureTransportAdapter(transport);
            break;
        default:
            client = new DigestClient(getName(), getHost(), getRemotePath());
        }

        if (port != -1)
            client.setPort(port);
        return client;
    }

    /**
     * A port that was set is returned unchanged. For -1 with ProfileState.guard false, the default
     * is 21 for FTP, 22 for SECURE, 990 for SFTP, 21 for HTTP and 21 for any other code. With the
     * flag true, -1 itself is returned.
     */
    public int getPort()
    {
        boolean guard = ProfileState.guard;
        switch (port)
        {
        case -1:
            if (getProtocol() == TYPE_FTP) {
                if (!guard)
                    return 21;
            }
            if (getProtocol() == TYPE_SECURE) {
                if (!guard)
                    return 22;
            }
            if (getProtocol() == TYPE_SFTP) {
                if (!guard)
                    return 990;
            }
            if (getProtocol() == TYPE_HTTP) {
                if (!guard)
                    return 21;
            }
            if (!guard)
                return 21;
        }
        return port;
    }

    public void setPort( int port )
    {
        this.port = port;
    }
    /**
     * A one-character input is XORed with 20, and inputs of any other length pass through
     * untouched. The array comes fresh from toCharArray, so decodeString may change it in place.
     */
    private static char[] toXoredChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1)
            c[0] ^= 20;
        return c;
    }

    /**
     * XORs each char in place with one of five constants, chosen by its index modulo 5, and
     * returns the interned result.
     */
    private static String decodeString(char ac[])
    {
        int l = ac.length;
        char ac1[] = ac;
        for(int i = 0; i < l; i++)
            ac1[i] ^= i % 5 == 0 ? '\017' : i % 5 == 1 ? '\026' : i % 5 == 2 ? 'E' : i % 5 == 3 ? 'a' : '\024';

        return (new String(ac1)).intern();
    }
}

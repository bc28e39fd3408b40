/*
 * Runs the POP3 client over TLS, either encrypted from the start or by upgrading a plain
 * connection with STARTTLS, optionally through a proxy and with client or server certificates. The
 * setters only store values in fields. connect reads them all to build an IpClientSsl or IpClient,
 * reads the greeting, upgrades if asked and logs in, and disconnect sends a closing command and
 * drops the streams. The static sslFlag, flipped by each constructor while ArgChecks.counter is
 * nonzero, decides at connect time whether a fresh client is built or the previous client is
 * reconnected.
 */
package com.elrorio.inet.popssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

public class PopSsl extends Pop
{
    /**
     * Replaced on each connect that builds a client and not cleared by disconnect, so a connect
     * with sslFlag set can reconnect it.
     */
    private IpClient client = null;
    private SSLContext sslContext = null;
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientKeyPassword = null;
    private String serverCertificate = null;
    private String serverKey = null;
    private String serverKeyPassword = null;
    /**
     * connect treats every value other than IMPLICIT_SSL as a plain start, and only STARTTLS (1)
     * adds the upgrade.
     */
    private int connectionType = IMPLICIT_SSL;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;
    public static final int DEFAULT_PORT = 995;
    /**
     * Static and shared by every instance, so constructing one PopSsl can change how another one
     * connects.
     */
    public static boolean sslFlag;
    /**
     * Filled by the static block: index 0 is the error text used when disconnect hits a null
     * pointer, 1 the command sent before closing, 2 the command that asks the server to start TLS.
     */
    private static final String messages[];

    public PopSsl(String host, String user, String password)
    {
        this(host, DEFAULT_PORT, user, password);
    }

    /**
     * Flips the shared sslFlag once per construction while ArgChecks.counter is nonzero, so two
     * instances built in a row leave it as it was.
     */
    public PopSsl(String host, int port, String user, String password)
    {
		super(host, user, password);
        boolean flag = sslFlag;
		setPort(port);
		if (ArgChecks.counter != 0)
		    sslFlag = !flag;
    }

    /**
     * Leaves any key password set earlier unchanged.
     */
    public void setClientCertificates(String certificate, String key)
    {
        clientCertificate = certificate;
        clientKey = key;
    }

    public void setClientCertificates(String certificate, String key, String keyPassword)
    {
        clientCertificate = certificate;
        clientKey = key;
        clientKeyPassword = keyPassword;
    }

    public void setConnectionType(int connectionType)
    {
        this.connectionType = connectionType;
    }

    public int getConnectionType()
    {
        return connectionType;
    }

    public void setSSLContext(SSLContext sslContext1)
    {
        sslContext = sslContext1;
    }

    /**
     * Leaves any serverKeyPassword set earlier unchanged.
     */
    public void setServerCertificates(String certificate, String key)
    {
        serverCertificate = certificate;
        serverKey = key;
    }

    public void setServerCertificates(String certificate, String key, String keyPassword)
    {
        serverCertificate = certificate;
        serverKey = key;
        serverKeyPassword = keyPassword;
    }

    /**
     * These proxy overrides keep the values in this class's own fields, so they take effect only
     * when connect builds the next client.
     */
    @Override
    public void setProxyAuthentication(String user, String password)
    {
        proxyUser = user;
        proxyPassword = password;
    }

    @Override
    public void setProxyHost(String host, int port)
    {
        proxyHost = host;
        proxyPort = port;
    }

    @Override
    public void setProxyType(String proxyType1)
    {
        proxyType = proxyType1;
    }

    /**
     * Goes through the overridden setters, so the reset gives host null, port 1080 and the default
     * proxy type; with proxyHost null, connect applies no proxy.
     */
    @Override
    public void clearProxySettings()
    {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    @Override
    public void connect()
        throws PopException
    {
        boolean flag = sslFlag;
        try
        {
        	// With sslFlag clear, a new client is built from the current settings; with it set,
        	// the client from the previous build is connected again and setting changes made since
        	// then are not applied. If no client was built yet, the failure is wrapped in a
        	// PopException below.
        	if (!flag)
        	{
	        	if (connectionType == IMPLICIT_SSL)
		        {
		            client = new IpClientSsl(hostname, port, connectTimeout, sslContext);
		            if ((!flag) && (proxyHost != null))
		            {
		                client.setProxyHost(proxyHost, proxyPort);
		                client.setProxyAuthentication(proxyUser, proxyPassword);
		                client.setProxyType(proxyType);
		            }
		            // Certificates are applied only when both the certificate and its key are set;
		            // the password may stay null.
		            if ((!flag) && (serverCertificate != null) && (!flag) && (serverKey != null))
		            {
		                ((IpClientSsl)client).setServerCertificates(serverCertificate, serverKey, serverKeyPassword);
		            }
		            if ((!flag) && (clientCertificate != null) && (!flag) && (clientKey != null))
		            {
		                ((IpClientSsl)client).setClientCertificates(clientCertificate, clientKey, clientKeyPassword);
		            }
		            client.setReadTimeout(readTimeout);
		            ((IpClientSsl)client).connect();
		            if (flag)
		            {
		                int i = ArgChecks.counter;
		                int j = i + 1;
		                ArgChecks.counter = j;
		            }
		        }
		        else
		        {
		            // Any connectionType other than IMPLICIT_SSL starts as plain TCP; STARTTLS
		            // upgrades it after the greeting.
		            client = new IpClient(hostname, port, connectTimeout);
		            if ((!flag) && (proxyHost != null))
		            {
		                client.setProxyHost(proxyHost, proxyPort);
		                client.setProxyAuthentication(proxyUser, proxyPassword);
		                client.setProxyType(proxyType);
		            }
		            client.setReadTimeout(readTimeout);
		            client.connect();
		        }
        	}
        	else
        	{
        	    client.connect();
        	}
	        
	        in = new BufferedInputStream(client.getInputStream());
	        out = new PrintWriter(new OutputStreamWriter(client.getOutputStream()));
	        // The greeting is read on the socket as it stands, before any upgrade, and this line
	        // is what the login methods below receive.
	        String s = readLine(in);
	        debug(s);
	        // with the flag set, the connection type picks the login method instead of the auth mode
	        int mode = connectionType;
	        if (!flag)
	        {
		        if (connectionType == STARTTLS)
		        {
		            // The server is asked to start TLS, then the same socket is wrapped in a
		            // SecureSocket and swapped into the client.
		            issueCommand(messages[2]);
		            SecureSocket socket1 = new SecureSocket(client.getSocket(), hostname, sslContext);
		            if ((!flag) && (serverCertificate != null) && (!flag) && (serverKey != null))
		            {
		                socket1.setServerCertificates(serverCertificate, serverKey, serverKeyPassword);
		            }
		            if ((!flag) && (clientCertificate != null) && (!flag) && (clientKey != null))
		            {
		                socket1.setClientCertificates(clientCertificate, clientKey, clientKeyPassword);
		            }
		            // The old streams belong to the plain socket, so both are rebuilt on the
		            // secured socket before any login traffic.
		            client.setSocket(socket1.getSocket());
		            in = new BufferedInputStream(client.getInputStream());
		            out = new PrintWriter(new OutputStreamWriter(client.getOutputStream()));
		        }
		        mode = authMode;
	        }
	        // Example: with sslFlag set and connectionType STARTTLS (1), mode is 1, so loginAPOP
	        // runs and then loginPASS; with the flag clear and authMode 0, only loginPASS runs.
	        if (mode == 1)
            {
                loginAPOP(s);
                if (flag)
                	loginPASS(s);
            }
            else
            {
                loginPASS(s);
            }
	        firePopConnected();
        }
        catch(Exception exception)
        {
            // If building the new client failed, client still holds the one from an earlier
            // connect, or null, and that is what abandon gets.
            abandon(client);
            throw new PopException(exception.getMessage(), exception);
        }
    }

    @Override
    public void disconnect()
        throws PopException
    {
        try
        {
        	synchronized (this) 
        	{
	            issueCommand(messages[1]);
	            client.disconnect();
        	}
        }
        catch(NullPointerException nullpointerexception)
        {
            // A NullPointerException, as when disconnect runs before any connect has set client,
            // becomes a PopException with messages[0] and no cause.
            throw new PopException(messages[0]);
        }
        catch(Exception exception)
        {
            throw new PopException(exception.getMessage(), exception);
        }
        finally
        {
            // Runs whether or not closing failed, so the streams are always dropped and listeners
            // told.
            out = null;
            in = null;
            firePopDisconnected();
        }
    }

    /**
     * Decodes DEFAULT_PROXY_TYPE and the three messages, each by XORing every char of its literal
     * with a key picked by index mod 5 (0 CR, 1 0x1E, 2 'l', 3 'J', 4 '?'), then interning the
     * result.
     */
    static 
    {
        char ac[] = "".toCharArray();
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac1[j];
            char word0;
            switch(j % 5)
            {
            default:
                word0 = '?';
                break;

            case 0: // '\0'
                word0 = '\r';
                break;

            case 1: // '\001'
                word0 = '\036';
                break;

            case 2: // '\002'
                word0 = 'l';
                break;

            case 3: // '\003'
                word0 = 'J';
                break;
            }
            ac1[j] = (char)(c ^ word0);
        }

        DEFAULT_PROXY_TYPE = (new String(ac1)).intern();
        
        char ac2[] = "".toCharArray();
        char ac3[] = ac2;
        int k = ac3.length;
        for(int l = 0; k > l; l++)
        {
            char c1 = ac3[l];
            char word1;
            switch(l % 5)
            {
            default:
                word1 = '?';
                break;

            case 0: // '\0'
                word1 = '\r';
                break;

            case 1: // '\001'
                word1 = '\036';
                break;

            case 2: // '\002'
                word1 = 'l';
                break;

            case 3: // '\003'
                word1 = 'J';
                break;
            }
            ac3[l] = (char)(c1 ^ word1);
        }

        String as[] = new String[3];
        as[0] = (new String(ac3)).intern();
        char ac4[] = "".toCharArray();
        char ac5[] = ac4;
        int i1 = ac5.length;
        for(int j1 = 0; i1 > j1; j1++)
        {
            char c2 = ac5[j1];
            char word2;
            switch(j1 % 5)
            {
            default:
                word2 = '?';
                break;

            case 0: // '\0'
                word2 = '\r';
                break;

            case 1: // '\001'
                word2 = '\036';
                break;

            case 2: // '\002'
                word2 = 'l';
                break;

            case 3: // '\003'
                word2 = 'J';
                break;
            }
            ac5[j1] = (char)(c2 ^ word2);
        }

        as[1] = (new String(ac5)).intern();
        char ac6[] = "".toCharArray();
        char ac7[] = ac6;
        int k1 = ac7.length;
        for(int l1 = 0; k1 > l1; l1++)
        {
            char c3 = ac7[l1];
            char word3;
            switch(l1 % 5)
            {
            default:
                word3 = '?';
                break;

            case 0: // '\0'
                word3 = '\r';
                break;

            case 1: // '\001'
                word3 = '\036';
                break;

            case 2: // '\002'
                word3 = 'l';
                break;

            case 3: // '\003'
                word3 = 'J';
                break;
            }
            ac7[l1] = (char)(c3 ^ word3);
        }

        as[2] = (new String(ac7)).intern();
        messages = as;
    }

}

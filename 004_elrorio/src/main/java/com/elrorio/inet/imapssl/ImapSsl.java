package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

/**
 * The Ssl version of the Imap client.
 * This class is a subclass of the Imap class and implements the same functionality, including event notification.
 * 
 */
public class ImapSsl extends Imap {
    private IpClient client = null;
    private SSLContext sslContext = null;
    private String clientCertificate = null;
    private String clientPrivateKey = null;
    private String clientKeyPassword = null;
    private String serverCertificate = null;
    private String serverRootCertificate = null;
    private String serverCertificatePassword = null;
    private int connectionType = 0;

    private static final int DEFAULT_PROXY_PORT = 1080;

    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    /**
     * The default port to connect to for servers supporting Ssl
     */
    public static final int DEFAULT_PORT = 993;

	public static int openCount = 0;
    private static final String[] messages;

    /**
     * Constructs an ImapSsl with a username and password.
     * @param hostname  The host name or IP address to which the client will connect.
     * @param username  The username the client will use for authentication.
     * @param password  The password the client will use for authentication.
     */
    public ImapSsl(String hostname, String username, String password) {
        // Constructs an Imap client with just a username and password
        super(hostname, username, password);
        setPort(DEFAULT_PORT);
    }

    /**
     * Constructs an ImapSsl with usename, password and port.
     * @param hostname  The host name or IP address to which the client will connect.
     * @param port      The port of the host to connect to.
     * @param username  The username the client will use for authentication.
     * @param password  The password the client will use for authentication.
     */
    public ImapSsl(String hostname, int port, String username, String password) {
        // Constructs an Imap client with just a host, username and password
        super(hostname, username, password);
        if (ArgChecks.counter != 0) {
            ++openCount;
        }
        setPort(port);
    }

    /**
     * A mutator method to set the client certificates used by this client.
     * Two parameters are required. The certificate and the private key.
     * The needed format for the certificates is a repesentation of the certificates in base64
     * Please note that the value of certificate that is passed must contain the Begin Certificate
     * and End Certificate strings inset the certificate string.
     * @param certificate The client certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param privateKey The client private key represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     */
    public void setClientCertificates(String certificate, String privateKey) {
        clientCertificate = certificate;
        clientPrivateKey = privateKey;
    }

    /**
     * A mutator method to set the client certificates used by this client.
     * Three parameters are required. The certificate and the private key, as well as the key password.
     * The needed format for the certificates is a repesentation of the certificates in base64
     * Please note that the value of certificate that is passed must contain the Begin Certificate
     * and End Certificate strings inset the certificate string.
     * @param certificate The client certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param privateKey The client private key represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param password The password clientPrivate key.
     */
    public void setClientCertificates(String certificate, String privateKey, String password) {
        clientCertificate = certificate;
        clientPrivateKey = privateKey;
        clientKeyPassword = password;
    }

    /**
     * A mutator method to set the connection type for this SSL channel to be either
     * ImplicitSSL(default behavior) or starttls. This field take either of those values.
     * @param type an int
     */
    public void setConnectionType(int type) {
        connectionType = type;
    }

    /**
     * An accessor method to get the connection type of this Imap client class. The connection
     * is eithe be implicit SSL or STARTTLS.
     * @return an int representing the connection type for this connection.
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * A mutator method to set the SSLContext to be used to establish secure connections.
     * @param context an SSLContext instance.
     * @see com.elrorio.inet.ipclientssl.IpClientSsl
     */
    public void setSSLContext(SSLContext context) {
        sslContext = context;
    }

    /**
     * A mutator method to set the server certificates used by this client.
     * Two parameters are required. The certificate and the rootCertificate.
     * The needed format for the certificates is a repesentation of the certificates in base64
     * Please note that the values of certificate and rootCertificate that are passed must contain the Begin Certificate
     * and End Certificate strings within the passed string.
     * @param certificate The server certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param rootCertificate The server root certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     */
    public void setServerCertificates(String certificate, String rootCertificate) {
        serverCertificate = certificate;
        serverRootCertificate = rootCertificate;
    }

    /**
     * A mutator method to set the server certificates used by this client.
     * Three parameters are required. The certificate, the rootCertificate and a password.
     * The needed format for the certificates is a repesentation of the certificates in base64
     * Please note that the values of certificate and rootCertificate that are passed must contain the Begin Certificate
     * and End Certificate strings within the passed string.
     * @param certificate The server certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param rootCertificate The server root certificate represented in base 64 (inclusive of begin certificate and end certificate boundaries)
     * @param password The password for the server certificates.
     */
    public void setServerCertificates(String certificate, String rootCertificate, String password) {
        serverCertificate = certificate;
        serverRootCertificate = rootCertificate;
        serverCertificatePassword = password;
    }

    /**
     * Sets the authentication credentials for the proxy with which this
     * client connects.
     *
     * @param username The username for proxy authentication.
     * @param password The password for proxy authentication.
     */
    @Override
    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    /**
     * Sets the host name and port number for the proxy through which this
     * client is to connect.
     *
     * @param host The host name for the proxy.
     * @param port The port number for the proxy.
     */
    @Override
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets the type of proxy for this session.
     * @param type the proxy type
     */
    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Clears proxy parameters and proxy host setting for this session.
     */
    @Override
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(defaultProxyType);
    }

    /**
     * Connects to an Ssl-enabled IMAP/4 server.
     *
     * @exception com.elrorio.inet.imap.ImapException if an IMAP-layer protocol error occurs
     *            (for example, user cannot log in, command is rejected, etc); or if there exists a problem communicating
     *            with the host
     */
    @Override
    public void connect() throws ImapException {
        int count = openCount;
        try {
            if (count == 0) {
                if (connectionType == IMPLICIT_SSL) {
                    client = new IpClientSsl(hostname, port, connectTimeout, sslContext);

                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUsername, proxyPassword);
                        client.setProxyType(proxyType);
                    }

                    if (serverCertificate != null && serverRootCertificate != null) {
                        ((IpClientSsl) client).setServerCertificates(serverCertificate, serverRootCertificate, serverCertificatePassword);
                    }

                    if (clientCertificate != null && clientPrivateKey != null) {
                        ((IpClientSsl) client).setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                    }

                    client.setReadTimeout(readTimeout);
                }
                else {
                    client = new IpClient(hostname, port, connectTimeout);

                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUsername, proxyPassword);
                        client.setProxyType(proxyType);
                    }

                    client.setReadTimeout(readTimeout);
                }
            }

            client.connect();
            input = new BufferedInputStream(client.getInputStream());
            output = new BufferedOutputStream(client.getOutputStream());
            fireImapConnected(hostname);
            debug(readLine(input));
            if (count == 0) {
                if (connectionType == STARTTLS) {
                    issueCommand(messages[1]);
                    SecureSocket socket = new SecureSocket(client.getSocket(), hostname, sslContext);
                    if (serverCertificate != null && serverRootCertificate != null) {
                        socket.setServerCertificates(serverCertificate, serverRootCertificate, serverCertificatePassword);
                    }

                    if (clientCertificate != null && clientPrivateKey != null) {
                        socket.setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                    }

                    client.setSocket(socket.getSocket());
                    input = new BufferedInputStream(client.getInputStream());
                    output = new BufferedOutputStream(client.getOutputStream());
                }

                if (authMode == 1) {
                    loginCRAMMD5();
                }
                else {
                    loginPASS();
                }
            }
            else {
                // on this path the connection type, not the auth mode, selects the login
                if (connectionType == STARTTLS) {
                    loginCRAMMD5();
                    loginPASS();
                }
                else {
                    loginPASS();
                }
            }

            issueCommand(messages[2]);
            currentMailbox = messages[0];
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from the IMAP/4 server.
     *
     * @exception com.elrorio.inet.imap.ImapException if an IMAP-layer protocol error occurs
     *            (for example, command is rejected); or if the client is not connected; or if there exists a problem
     *            communicating with the host
     */
    @Override
    public void disconnect() throws ImapException {
        try {
            synchronized (this) {
                issueCommand(messages[4]);
                issueCommand(messages[5]);
                client.disconnect();
            }
        }
        catch (NullPointerException e) {
            throw new ImapException(messages[3]);
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
    }

    static {
        {
            char[] cs;
            int length;
            int i = 0; 
            for (length = (cs = "".toCharArray()).length; length > i; ++i) {
	        char c = cs[i];
        	    int n = 0;
            	switch (i % 5) {
	        		case 0 :
		                n = 21;
        	            break;
                	case 1 :
	                    n = 92;
        	            break;
	                case 2 :
        	            n = 86;
                	    break;
	                case 3 :
        	            n = 3;
                	    break;
	                default :
        	            n = 38;
            	}
            	cs[i] = (char) (c ^ n);
        	}
        	defaultProxyType = new String(cs).intern();
        }
        String[] a = new String[6];
        {
            int k = 0;
            char[] cs;
            int length;
            int j = 0; 
            for (length = (cs = "".toCharArray()).length; length > j; ++j) {
	        	char c = cs[j];
        	    switch (j % 5) {
                case 0 :
	                k = 21;
        	        break;
                case 1 :
	                k = 92;
        	        break;
                case 2 :
	                k = 86;
        	        break;
                case 3 :
	                k = 3;
        	        break;
                default :
        	        k = 38;
	        }
        		cs[j] = (char) (c ^ k);
        	}
	        a[0] = new String(cs).intern();
            char[] cs2;
            int length2;
            int l = 0; 
	        for (length2 = (cs2 = "".toCharArray()).length; length2 > l; ++l) {
        		char c2 = cs2[l];
	        	switch (l % 5) {
	                case 0 :
        	            k = 21;
                    	break;
	        	    case 1 :
        	            k = 92;
	                    break;
    	            case 2 :
        	            k = 86;
            	        break;
	            	case 3 :
	                    k = 3;
    	                break;
                	default :
        	            k = 38;
	        	}
	            cs2[l] = (char) (c2 ^ k);
    		}
	       	a[1] = new String(cs2).intern();
            char[] cs3;
            int length3;
            int l2 = 0; 
	        for (length3 = (cs3 = "".toCharArray()).length; length3 > l2; ++l2) {
        		char c3 = cs3[l2];
	        	switch (l2 % 5) {
        	        case 0 :
	                    k = 21;
    	                break;
	            	case 1 :
        	            k = 92;
                    	break;
	                case 2 :
    	                k = 86;
        	            break;
	        	    case 3 :
                	    k = 3;
                	    break;
	                default :
        	            k = 38;
	            }
	        	cs3[l2] = (char) (c3 ^ k);
    		}
        	a[2] = new String(cs3).intern();
            char[] cs4;
            int length4;
            int l3 = 0; 
	        for (length4 = (cs4 = "".toCharArray()).length; length4 > l3; ++l3) {
    	        char c4 = cs4[l3];
        	    switch (l3 % 5) {
            	    case 0 :
                	    k = 21;
                    	break;
                	case 1 :
                	    k = 92;
                	    break;
                	case 2 :
                    	k = 86;
                	    break;
	                case 3 :
    	                k = 3;
        	            break;
            	    default :
                	    k = 38;
            	}
            	cs4[l3] = (char) (c4 ^ k);
        	}
       	a[3] = new String(cs4).intern();
            char[] cs5;
            int length5;
            int l4 = 0; 
	        for (length5 = (cs5 = "".toCharArray()).length; length5 > l4; ++l4) {
    	        char c5 = cs5[l4];
        	    switch (l4 % 5) {
            	    case 0 :
                	    k = 21;
                    	break;
                	case 1 :
                   	 	k = 92;
	                    break;
                	case 2 :
                    	k = 86;
                	    break;
	                case 3 :
    	                k = 3;
        	            break;
            	    default :
                	    k = 38;
            	}
            	cs5[l4] = (char) (c5 ^ k);
        	}
        	a[4] = new String(cs5).intern();
            char[] cs6;
            int length6;
            int l5 = 0; 
	        for (length6 = (cs6 = "".toCharArray()).length; length6 > l5; ++l5) {
    	        char c6 = cs6[l5];
        	    switch (l5 % 5) {
            	    case 0 :
                	    k = 21;
                    	break;
                	case 1 :
                	    k = 92;
                    	break;
                	case 2 :
                    	k = 86;
                    	break;
	                case 3 :
    	                k = 3;
        	            break;
            	    default :
                	    k = 38;
            	}
            	cs6[l5] = (char) (c6 ^ k);
        	}
        	a[5] = new String(cs6).intern();
        }
        
        messages = a;
    }
}

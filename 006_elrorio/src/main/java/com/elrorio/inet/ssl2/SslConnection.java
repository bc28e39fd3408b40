package com.elrorio.inet.ssl2;

import com.elrorio.inet.http.HttpConnection;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.Event;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

/**
 * This class is responsible for handling SSL/TLS connection.
 *
 */
public class SslConnection extends HttpConnection {
    /** Defines the protocol used when encrypting/decrypting data */
    protected static final String defaultProtocol;

    /** Defines the algorithm used by the key and trust manager factories. */
    protected static final String defaultAlgorithm;

    /** Defines the storage type for the key or trust stores */
    protected static final String defaultStoreType;

    /* The socket factory used for creating SSL sockets. */
    private SSLSocketFactory socketFactory = null;

    /* The current SSL session. */
    private SSLSession session;

    /** The protocol used when encrypting/decrypting data. */
    protected String protocol = defaultProtocol;

    /** The algorithm used by the key and trust manager factories. */
    protected String algorithm = defaultAlgorithm;

    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = defaultStoreType;

    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = defaultStoreType;

    /** The KeyManager array used with SSLContext */
    protected KeyManager[] keyManagers = null;

    /** The TrustManager array used with SSLContext */
    protected TrustManager[] trustManagers = createTrustManagers();

    private Vector handshakeListeners = new Vector();
    public static int counter = 0;

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    static {
        defaultAlgorithm = decodeString(toXorChars(""));
        defaultProtocol = decodeString(toXorChars(""));
        defaultStoreType = decodeString(toXorChars(""));
    }

    /**
     * Opens the SSL connection, tunneling through the proxy when one is set.
     */
    protected void connect() throws IOException {
        int i=counter;   int port;  synchronized (this) {

            URLParser urlParser = new URLParser(getUrl());

            String host = urlParser.getHost();
            int request_port = urlParser.getPort();
            if (request_port == -1) {
                request_port = 443;
            }

            openSocket:
            {
                if (getProxyHost() != null) {
                    System.setProperty(strings[10], strings[11]);

                    System.setProperty(strings[13], getProxyHost());
                    System.setProperty(strings[2], new String(new StringBuffer().append(getProxyPort()).toString()));

                    Socket proxy = new Socket(getProxyHost(), getProxyPort());
                    OutputStream proxyOut = proxy.getOutputStream();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(new StringBuffer().append(strings[3]).append(host).append("").append(request_port).append(strings[4]).toString());
                    if (getProxyAuthorization() != null) {
                        buffer.append(new StringBuffer().append(strings[9]).append(getProxyAuthorization()).append(strings[5]).toString());

                        if (i != 0) {
                            Event.flag = !Event.flag;
                            buffer.append(new StringBuffer().append(strings[9]).append(HttpURLConnection.userAgent).append(strings[5]).toString());
                        }
                    } else {
                        buffer.append(new StringBuffer().append(strings[9]).append(HttpURLConnection.userAgent).append(strings[5]).toString());
                    }

                    byte[] requestBytes = null;
                    try {
                        requestBytes = buffer.toString().getBytes(strings[7]);
                    } catch (UnsupportedEncodingException ue) {
                        requestBytes = buffer.toString().getBytes();
                    }
                    proxyOut.write(requestBytes);
                    proxyOut.flush();
                    byte[] b = new byte[200];
                    int total = 0;
                    int nlcnt = 0;
                    boolean passedNL = false;
                    InputStream proxyIn = proxy.getInputStream();

                    while ( nlcnt<2 ) {

                        int readval = proxyIn.read();

                        if (readval < 0) {

                            throw new IOException(strings[6]);

                        }

                        if (readval == '\n') {
                            passedNL = true;
                            nlcnt++;

                            if(i == 0)
                            continue;
                        }

                        if (readval != '\r') {
                            nlcnt = 0;

                            if ( (!passedNL) && ( total < b.length ) ) {

                                b[total++] = (byte)readval;
                            }
                        }

                        if(i != 0)
                        break;

                    }

                    String response = null;
                    try {
                        response = new String(b, 0, total, strings[7]);
                    } catch (UnsupportedEncodingException ue) {
                        response = new String(b, 0, total);
                    }
                    String responseLowercase = response.toLowerCase();
                    if ( responseLowercase.indexOf(strings[14]) == -1 ) {
                        throw new IOException(new StringBuffer().append(strings[8]).append(getProxyHost()).append("").append(getProxyPort()).toString());
                    }

                    if (socketFactory == null) {
                        try {
                            SSLContext sc = createSslContext();
                            socketFactory = sc.getSocketFactory();
                        } catch (Exception e) {
                            throw new IOException(new StringBuffer().append(strings[12]).append(e.getMessage()).toString());
                        }
                    }

                    socket = (SSLSocket)socketFactory.createSocket(proxy, host,
                     request_port, true);

                    if(i == 0)
                    break openSocket;
                }

                if (socketFactory == null) {
                    try {
                        SSLContext sc = createSslContext();
                        socketFactory = sc.getSocketFactory();
                    } catch (Exception e) {
                        throw new IOException(new StringBuffer().append(strings[12]).append(e.getMessage()).toString());
                    }
                }

                socket = (SSLSocket)socketFactory.createSocket(host, request_port);
            }

            port = 0;

            addListeners:
            {
                do {
                    if (port >= handshakeListeners.size()) {
                        break addListeners; // break initializing loop
                    }
                    HandshakeCompletedListener listener = ((HandshakeCompletedListener)handshakeListeners.get(port));
                    ((SSLSocket)socket).addHandshakeCompletedListener(listener);
                    port++;

                } while (i==0);
            }

            SSLParameters sslParams = ((SSLSocket)socket).getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket)socket).setSSLParameters(sslParams);
            ((SSLSocket)socket).startHandshake();

            output = socket.getOutputStream();
            input = socket.getInputStream();
            session = ((SSLSocket)socket).getSession();
        }
    }

    /**
     * Returns the current SSL session.
     *
     * @return the SSLSession instance.
     */
    public SSLSession getSession2() {
        return session;
    }

    /**
     *
     * Adds the given HandshakeCompletedListener to the list of listeners
     * notified when the SSL/TLS handshake has finished.
     *
     * @param hcl HandshakeCompletedListener instance to be added.
     */
    public void addHandshakeListener(HandshakeCompletedListener hcl) {
        synchronized (this) {
            handshakeListeners.addElement(hcl);
        }
    }

    /**
     * Removes a HandshakeCompletedListener from a list of any
     * SSL/TLS handshake completed listener.
     *
     * @param hcl HandshakeCompletedListener instance to be removed.
     */
    public void removeHandshakeListener(HandshakeCompletedListener hcl) {
        handshakeListeners.removeElement(hcl);
    }

    /**
     * Sets the SocketFactory instance used to create the sockets.
     *
     * @param factory SocketFactory instance used to create the connections.
     *
     * @see javax.net.ssl.SSLSocketFactory
     */
    public void setSocketFactory(SSLSocketFactory factory) {
        socketFactory = factory;
    }

    /**
     * Returns the SocketFactory instance used to create the connections.
     *
     * @return the SocketFactory instance.
     *
     * @see javax.net.ssl.SSLSocketFactory
     */
    public SSLSocketFactory getSocketFactory2() {
        return socketFactory;
    }

    /**
     * Sets the default trust store.
     *
     * @param trustStore the trust store path.
     * @param trustStorePassword the trust store password.
     * @exception HttpException if an error occured setting the TrustManager(s).
     */
    public void setTrustStore(String trustStore, String trustStorePassword) throws HttpException {
        setTrustStore(trustStore, trustStorePassword, defaultStoreType);
    }

    /**
     * Sets the trust store to be used while creating the trust managers.
     *
     * @param trustStore the path of the trust store.
     * @param trustStorePassword the password for the trust store.
     * @param trustStoreType the type of the trust store.
     * @exception HttpException if an error occured while creating the trust managers.
     */
    public void setTrustStore(String trustStore, String trustStorePassword, String trustStoreType) throws HttpException {
        this.trustStorePath = trustStore;
        this.trustStorePassword = trustStorePassword;
        this.trustStoreType = trustStoreType;

        if (this.trustStoreType == null) {
            this.trustStoreType = defaultStoreType;
        }

        try {
            KeyStore ks = KeyStore.getInstance(this.trustStoreType);
            ks.load(new FileInputStream(this.trustStorePath), this.trustStorePassword.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            tmf.init(ks);
            trustManagers = tmf.getTrustManagers();
        } catch (Exception e) {

            throw new HttpException(strings[1], e);
        }
    }

    /**
     * Sets the default key store.
     *
     * @param keyStore the key store path.
     * @param keyStorePassword the key store password.
     * @exception HttpException if an error occured setting the KeyManager(s).
     */
    public void setKeyStore(String keyStore, String keyStorePassword) throws HttpException {
        setKeyStore(keyStore, keyStorePassword, defaultStoreType);
    }

    /**
     * Sets the key store to be used while creating the key managers.
     *
     * @param keyStore the path of the key store.
     * @param keyStorePassword the password for the key store.
     * @param keyStoreType the type of the key store.
     * @exception HttpException if an error occured while creating the key managers.
     */
    public void setKeyStore(String keyStore, String keyStorePassword, String keyStoreType) throws HttpException {
        int i=counter;
        this.keyStorePath = keyStore;
        this.keyStorePassword = keyStorePassword;
        this.keyStoreType = keyStoreType;

        if (this.keyStoreType == null) {
            this.keyStoreType = defaultStoreType;
        }
        try {
            KeyStore ks = KeyStore.getInstance(this.keyStoreType);
            ks.load(new FileInputStream(this.keyStorePath), this.keyStorePassword.toCharArray());

            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(algorithm);
            keyFactory.init(ks, this.keyStorePassword.toCharArray());
            keyManagers = keyFactory.getKeyManagers();
        } catch (Exception e) {

            throw new HttpException(strings[0], e);
        }

        if(Event.flag) {
            ++i;
            counter = i;
        }
    }

    static protected TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (Exception e) {
            return null;
        }
    }

    private SSLContext createSslContext() throws Exception {
        SSLContext ssl_context = SSLContext.getInstance(protocol);
        SecureRandom random = new SecureRandom();
        ssl_context.init(keyManagers, trustManagers, random);
        return ssl_context;
    }

    private static char[] toXorChars(String statement) {

		char[] arr = statement.toCharArray();
		if (arr.length == 1) {

			arr[0] = (char)(arr[0] ^ 46);

		}

		return arr;

	}

    private static String decodeString(char[] arr) {

		for (int k = 0, j = arr.length; k < j; ++k) {

			int xorMax = 5;
			char newXORkey = ' ';
			switch ((k % xorMax)) {

				case 0:
					newXORkey = 107;
					break;

				case 1:
					newXORkey = 32;
					break;

				case 2:
					newXORkey = 29;
					break;

				case 3:
					newXORkey = 26*3+3;
					break;

				default:
					newXORkey = 26+20;
					break;

			}

			arr[k] = (char)(arr[k] ^ newXORkey);

		}

		return new String(arr).intern();

	}

}

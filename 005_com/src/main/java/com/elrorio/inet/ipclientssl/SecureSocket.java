package com.elrorio.inet.ipclientssl;

import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class implements uses JSSE to create an SSL socket able to
 * to communicate with the requested host using SSL.
 */
public class SecureSocket {

    //region fields
    protected static final String DEFAULT_PROTOCOL;
    protected static final String DEFAULT_ALGORITHM;
    protected static final String DEFAULT_TYPE;

    private Socket socket = null;
    private String host = null;                       // server host name the certificate must name
    private SSLContext context = null;

    protected String protocol = DEFAULTS[4];
    protected String algorithm = DEFAULTS[0];
    protected String clientStoreType = DEFAULTS[3];
    protected String serverStoreType = DEFAULTS[1];

    protected KeyManager[] keyManagers = null;          // client keys/certificates
    protected TrustManager[] trustManagers = null;     // server keys/certificates
    //endregion

    //region constructors
    public SecureSocket(Socket socket, SSLContext context) {
        this.socket = socket;
        this.context = context;
    }

    public SecureSocket(Socket socket, String host, SSLContext context) {
        this(socket, context);
        this.host = host;
    }
    //endregion

    //region methods
    public Socket getSocket() throws Exception {
        if (this.context == null) this.context = getContext();
        SSLSocketFactory sslFactory = this.context.getSocketFactory();
        SSLSocket sslSocket;

        int localPort = this.socket.getPort();
        String remoteHost = (this.host != null) ? this.host : this.socket.getInetAddress().getHostAddress();
        boolean autoClose = true;

        sslSocket = (SSLSocket) sslFactory.createSocket(this.socket, remoteHost, localPort, autoClose);
        this.socket = sslSocket;
        if (this.host != null) {
            SSLParameters sslParams = sslSocket.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParams);
        }
        sslSocket.startHandshake();
        return sslSocket;
    }

    /**
     * This will create a TrustManager list that will trust every certificate!!
     * The intent is to trust ALL certificates and essentially bypass
     * verification.
     *
     * @return TrustManager[] An array holding a manager that trusts everything... sneaky!
     */
    protected static TrustManager[] getTrustAllManagers() {
        return new TrustManager[] { new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public boolean isClientTrusted(X509Certificate[] certs) {
                return true;
            }

            public boolean isServerTrusted(X509Certificate[] certs) {
                return true;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };
    }

    /**
     * Sets the client certificate file name and the password for the store file
     * and allows to customize the store type.
     * @param clientStoreFileName  client certificate store name (file name)
     * @param clientStorePassword  password for the certificates store file
     * @param storeType the type of  stored certificates (file-based)
     * @throws Exception
     */
    public void setClientCertificates(String clientStoreFileName, String clientStorePassword, String storeType) throws Exception {
        this.clientStoreType = (storeType != null) ? storeType : DEFAULTS[1];
        KeyStore clientStore = KeyStore.getInstance(this.clientStoreType);
        try (InputStream Istream = Files.newInputStream(Paths.get(clientStoreFileName))) {
            clientStore.load(Istream, clientStorePassword.toCharArray());
            KeyManagerFactory managerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managerFactory.init(clientStore, clientStorePassword.toCharArray());
            this.keyManagers = managerFactory.getKeyManagers();
        }
    }

    /**
     * Sets the client certificate file name and the password for the store file
     * @param clientStoreFileName  client certificate store name (file name)
     * @param clientStorePassword  password for the certificates store file
     * @throws Exception
     */
    public void setClientCertificates(String clientStoreFileName, String clientStorePassword) throws Exception {
        this.setClientCertificates(clientStoreFileName, clientStorePassword, DEFAULTS[1]);
    }

    /**
     * Sets the server certificate file name and the password for the store file
     * and allows to customize the store type.
     * @param serverStoreFileName  server certificate store name (file name)
     * @param serverStorePassword  password for the certificates store file
     * @param storeType the type of  stored certificates (file-based)
     * @throws Exception
     */
    public void setServerCertificates(String serverStoreFileName, String serverStorePassword, String storeType) throws Exception {
        this.serverStoreType = storeType != null ? storeType : DEFAULTS[1];
        KeyStore serverStore = KeyStore.getInstance(this.serverStoreType);
        try (InputStream Istream = Files.newInputStream(Paths.get(serverStoreFileName))) {
            serverStore.load(Istream, serverStorePassword.toCharArray());
            TrustManagerFactory managerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            managerFactory.init(serverStore);
            this.trustManagers = managerFactory.getTrustManagers();
        }
    }

    /**
     * Sets the server certificate file name and the password for the store file
     * @param serverStoreFileName  server certificate store name (file name)
     * @param serverStorePassword  password for the certificates store file
     * @throws Exception
     */
    public void setServerCertificates(String serverStoreFileName, String serverStorePassword) throws Exception {
        this.setServerCertificates(serverStoreFileName, serverStorePassword, DEFAULTS[1]);
    }

    public SSLContext getContext() throws Exception {
        SSLContext ctx = SSLContext.getInstance(this.protocol);
        ctx.init(this.keyManagers, this.trustManagers, new SecureRandom());
        return ctx;
    }

    private static final String[] DEFAULTS;

    // decodes the packed default names (two packed parts with different seeds)
    static {
        String[] decoded = new String[6];
        int count = 0;
        setStringCache(new String[3]);
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int seed = 22;
        int offset = -1;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 91;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 76;
                        break;
                    case 5:
                        key = 69;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            seed = 6;
            offset = -1;
        }
        DEFAULTS = decoded;
        DEFAULT_PROTOCOL = DEFAULTS[2];
        DEFAULT_TYPE = DEFAULTS[1];
        DEFAULT_ALGORITHM = DEFAULTS[5];
    }

    private static String[] stringCache;
    public static void setStringCache(String[] strings) {
        stringCache = strings;
    }
    public static String[] getStringCache() {
        return stringCache;
    }
    // End of string cache section.
    //endregion
}

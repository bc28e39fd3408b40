/*
 * Opens a TCP connection to the configured host, directly or through a proxy, then wraps it in TLS
 * with SecureSocket and exposes the encrypted socket's streams. The setters only store certificate
 * and proxy settings, which take effect on the next connect(). connect() replaces the plain socket
 * with the TLS socket before fetching streams and firing the connected event. disconnect() closes
 * whatever socket connect() left, so connect() must have run first.
 */
package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.util.TimedSocket;

import javax.net.ssl.SSLContext;

/**
 * SSL-capable IP client.
 */
public class IpClientSsl extends IpClient {

    //region fields
    private SSLContext  sslContext              = null; // client' context holding the keys/certificates
    /**
     * Client and server store settings are forwarded by connect() only when both the file name and
     * its password are non-null.
     */
    private String      clientCertificate       = null;
    private String      clientCertificatePassword   = null;
    private String      clientKeyPassword       = null;
    private String      serverCertificate       = null;
    private String      serverCertificatePassword   = null;
    private String      serverKeyPassword       = null;

    /**
     * Restored by clearProxySettings along with a null host and DEFAULT_PROXY_TYPE.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String[] PROXY_TYPES;
    private static final String DEFAULT_PROXY_TYPE;

    // decodes the packed proxy type names
    static {
        // Holds at most two names, because each decoded chunk fills one slot in order.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        int offset = -1;
        while (true) {
            offset++;
            // A chunk runs from offset for chunkLength characters, clipped at the end of the
            // packed text.
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                // The key depends on the character's position inside its chunk and repeats every
                // seven positions.
                switch (index % 7) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 121;
                        break;
                    case 4:
                        key = 52;
                        break;
                    case 5:
                        key = 11;
                        break;
                    default:
                        key = 51;
                        break;
                }
                // Each character is XORed with 71 combined with the position key, so applying the
                // same step twice gives back the input.
                chars[index] = (char) (chars[index] ^ (71 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // After skipping past a chunk, the character at offset gives the next chunk's length,
            // and the offset++ at the top of the loop steps over that length character.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        PROXY_TYPES = decoded;
        // The default is the second decoded entry, not the first.
        DEFAULT_PROXY_TYPE = PROXY_TYPES[1];
    }

    private String      proxyHost = null;
    private int         proxyPort = DEFAULT_PROXY_PORT;
    private String      proxyUsername   = null;
    private String      proxyPassword   = null;
    private String      proxyType       = DEFAULT_PROXY_TYPE;
    //endregion

    //region constructors
    public IpClientSsl(String host, int port) {
        super(host, port);
        // This constructor overwrites the field default with the first decoded type, while the
        // other constructors keep DEFAULT_PROXY_TYPE.
        this.proxyType = PROXY_TYPES[0];
    }

    public IpClientSsl(String host, int port, SSLContext ctx) {
        this(host, port);
        this.sslContext = ctx;
    }

    public IpClientSsl(String host, int port, int timeout) {
        // With a null context, SecureSocket builds its own context from whatever key and trust
        // managers were loaded.
        this(host, port, timeout, null);
    }

    public IpClientSsl(String host, int port, int timeout, SSLContext ctx) {
        super(host, port, timeout);
        this.sslContext = ctx;
    }
    //endregion

    //region properties
    /**
     * Sets the client certificate file name and the password for the store file
     * @param certStoreFileName  client certificate store name
     * @param password  password for the certificates store file
     */
    public void setClientCertificates(String certStoreFileName, String password) {
        // Only stored here; the store file is read during connect(), so a bad path or password
        // surfaces there.
        this.clientCertificate = certStoreFileName;
        this.clientCertificatePassword = password;
    }

    public void setClientCertificates(String certificateFileName, String certificatePassword, String keyPassword) {
        this.clientCertificate = certificateFileName;
        this.clientCertificatePassword = certificatePassword;
        this.clientKeyPassword = keyPassword;
    }

    /**
     * Sets the server certificate file name and the password for the store file
     * @param certStoreFileName  server certificate store name
     * @param password  password for the certificates store file
     */
    public void setServerCertificates(String certStoreFileName, String password) {
        this.serverCertificate = certStoreFileName;
        this.serverCertificatePassword = password;
    }

    public void setServerCertificates(String certificateFileName, String certificatePassword, String keyPassword) {
        this.serverCertificate = certificateFileName;
        this.serverCertificatePassword = certificatePassword;
        this.serverKeyPassword = keyPassword;
    }

    public void setProxyAuthentication(String userName, String password) {
        this.proxyUsername = userName;
        this.proxyPassword = password;
    }

    public void setProxyHost(String proxyHost, int port) {
        this.proxyHost = proxyHost;
        this.proxyPort = port;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        // A null proxy host makes the next connect() open a direct connection.
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }
    //endregion

    //region public methods
    public IpClientSsl connect() throws IpClientException {
        try {
            // Only a non-null proxy host selects the proxied overload, which also receives the
            // credentials and type.
            if (this.proxyHost == null)
                this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout);
            else
                this.socket = TimedSocket.getSocket(this.hostname, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
            // A negative read timeout leaves the socket's own read timeout unchanged.
            if (this.readTimeout >= 0) this.socket.setSoTimeout(this.readTimeout);

            // Passing the hostname makes SecureSocket enable HTTPS endpoint identification, so the
            // server certificate must match this name.
            SecureSocket ssh = new SecureSocket(this.socket, this.hostname, this.sslContext);
            if (this.clientCertificate != null && this.clientCertificatePassword != null) {
                // clientKeyPassword is passed through unchanged as SecureSocket's third argument.
                ssh.setClientCertificates(this.clientCertificate, this.clientCertificatePassword, this.clientKeyPassword);
            }
            if (this.serverCertificate != null && this.serverCertificatePassword != null) {
                ssh.setServerCertificates(this.serverCertificate, this.serverCertificatePassword, this.serverKeyPassword);
            }
            // getSocket performs the TLS handshake and returns a socket layered over the plain one
            // with autoClose set, so closing it also closes the underlying connection.
            this.socket = ssh.getSocket();

            // Streams are taken after the swap so reads and writes go through TLS.
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();

            fireIpConnected();
            
            return this;
        } catch (Exception e) {
            // Any failure, including a handshake or keystore error, is rethrown as
            // IpClientException carrying the cause.
            throw new IpClientException(e.getMessage(),e);
        }
    }


    public void disconnect() throws IpClientException {
        synchronized(this) {
            try {
                // Throws if connect() never set the socket, and that error is wrapped like any
                // other.
                this.socket.close();
                fireIpDisconnected();
            } catch (Exception e) {
                throw new IpClientException(e.getMessage(),e);
            }
        }
    }
    //endregion
}

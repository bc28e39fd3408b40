package com.elrorio.inet.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * SOCKSv5 standard proxy connection.
 * Provides connect request with login/password authentication.
 */
public class Socks5Connection implements Connection {
    private String proxyHost;
    private int proxyPort;
    private String targetHost;
    private int targetPort;

    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;

    private String username;
    private String password;

    private static int defaultPort = 1080;

    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode("")
        };
    }

    // Restores an encoded text constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Initializes connection parameters.
     * @param host proxy host address.
     * @param port proxy port.
     */
    public Socks5Connection(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Initializes connection parameters.
     * @param hostPort proxy "host:port" address.
     * (port assumed to be 1080 when not explicitly specified)
     */
    public Socks5Connection(String hostPort) {
        int port = defaultPort;
        String host = hostPort;

        if (hostPort.indexOf(':') != -1) {
            try {
                host = hostPort.substring(0, hostPort.indexOf(':'));
                port = Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1));
            }
            catch (Exception ignored) {
            }
        }

        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets proxy authentication credentials.
     * @param username authentication username.
     * @param password authentication password.
     */
    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Connects to target host via proxy.
     * @param socketStreamFactory if not null, factory will be used to create socket and streams.
     * @param targetHost target host address.
     * @param targetPort target host port.
     * @param connectionTimeout connection timeout.
     * @throws Exception on connection, proxy authentication or connect request error.
     */
    public void connect(SocketStreamFactory socketStreamFactory, String targetHost, int targetPort, long connectionTimeout) throws Exception {

        this.targetHost = targetHost;
        this.targetPort = targetPort;

        try {
            if (socketStreamFactory == null) {
                this.socket = NetUtil.connectWithTimeout(this.proxyHost, this.proxyPort, connectionTimeout);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
            }
            else {
                this.socket = socketStreamFactory.createSocket(this.proxyHost, this.proxyPort);
                this.inputStream = socketStreamFactory.getInputStream(this.socket);
                this.outputStream = socketStreamFactory.getOutputStream(this.socket);
            }

            if (connectionTimeout > 0)
                this.socket.setSoTimeout((int)connectionTimeout);
            this.socket.setTcpNoDelay(true);

            byte[] bytes = new byte[1024];
            int count = 0;

            // SOCKSv5 protocol handshake to negotiate login/password authentication.
            bytes[count++] = 5;
            bytes[count++] = 2;
            bytes[count++] = 0;
            bytes[count++] = 2;

            this.outputStream.write(bytes, 0, count);

            this.inputStream.read(bytes, 0, 2);

            boolean authenticated = false;
            int method = bytes[1] & 0xff;
            switch (method) {
                case 0: // No authentication.
                    authenticated = true;
                    break;

                case 2: // Login/password authentication.
                    if (username != null && password != null) {
                        count = 0;

                        bytes[count++] = 1;  // Login/password protocol version.
                        bytes[count++] = (byte)username.length();
                        System.arraycopy(username.getBytes(), 0, bytes, count, username.length());
                        count += username.length();
                        bytes[count++] = (byte)password.length();
                        System.arraycopy(password.getBytes(), 0, bytes, count, password.length());
                        count += password.length();

                        this.outputStream.write(bytes, 0, count);

                        this.inputStream.read(bytes, 0, 2);

                        if (bytes[1] == 0)
                            authenticated = true;
                    }
                    break;

                default:
                    break;
            }

            if (!authenticated) {
                try {
                    this.socket.close();
                } catch (Exception ignored) {
                }
                throw new Exception(strings[1]);
            }

            // Send CONNECT request command.
            count = 0;

            bytes[count++] = 5;  // SOCKSv5.
            bytes[count++] = 1;  // Connect request.
            bytes[count++] = 0;  // Reserved, must be 0x00.

            // Destination address.
            byte[] hostBytes = targetHost.getBytes();
            int hostLength = hostBytes.length;
            bytes[count++] = 3;  // Domain name.
            bytes[count++] = (byte)hostLength;
            System.arraycopy(hostBytes, 0, bytes, count, hostLength);
            count += hostLength;

            // Destination port.
            bytes[count++] = (byte)(targetPort >>> 8);
            bytes[count++] = (byte)(targetPort & 0xFF);

            // Send request and read response.
            this.outputStream.write(bytes, 0, count);

            this.inputStream.read(bytes, 0, 4);

            if (bytes[1] != 0) {
                try {
                    this.socket.close();
                } catch (Exception ignored) {
                }
                throw new Exception(strings[0] + bytes[1]);
            }

            int addressType = bytes[3] & 0xff;
            switch (addressType) {
                case 0x01:  // IPv4 Address.
                    this.inputStream.read(bytes, 0, 6);  // 4 octets of IP address and 2 octets of port num.
                    break;
                case 0x03:  // Domain name.
                    this.inputStream.read(bytes, 0, 1);
                    this.inputStream.read(bytes, 0, bytes[0] + 2);  // 2 octets for port.
                    break;
                case 0x04:  // IPv6 Address.
                    this.inputStream.read(bytes, 0, 18);  // 16 octets of IP address and 2 octets of port num.
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            }
            catch (Exception ignored) {
            }
            throw new Exception(strings[2] + e.toString());
        }
    }

    /**
     * Returns proxy connection input stream.
     */
    public InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * Returns proxy connection output stream.
     */
    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    /**
     * Returns connection socket.
     */
    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Close connection socket and streams.
     */
    public void close() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.outputStream != null) {
                this.outputStream.close();
            }

            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (Exception ignored) {
        }

        this.inputStream = null;
        this.outputStream = null;
        this.socket = null;
    }

    /**
     * Returns default proxy port.
     * Used when connecting with Socks5Connection(String) constructor.
     */
    public static int getDefaultPort() {
        return defaultPort;
    }

}

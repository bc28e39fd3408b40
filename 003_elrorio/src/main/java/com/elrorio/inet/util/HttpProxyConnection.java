package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * HTTP standard proxy connection.
 * Provides connect request with basic authentication.
 */
public class HttpProxyConnection implements Connection {
    private String proxyHost;
    private int proxyPort;
    private String targetHost;
    private int targetPort;

    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;

    private String username;
    private String password;

    private static int defaultPort = 80;

    private static final String[] strings;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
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
                    key = 74;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 30;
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
    public HttpProxyConnection(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Initializes connection parameters.
     * @param hostPort proxy "host:port" address.
     * (port assumed to be 80 when not explicitly specified)
     */
    public HttpProxyConnection(String hostPort) {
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
     * @throws Exception on connection or proxy error.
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

            // Send CONNECT command.
            String connectRequest = strings[6] + targetHost + "" +
                    targetPort + strings[0];

            this.outputStream.write(connectRequest.getBytes());

            // Send Basic Authentication if credentials are set.
            if (username != null && password != null) {
                byte[] credentials = (username + "" + password).getBytes();
                byte[] encoded = NetUtil.base64Encode(credentials, 0, credentials.length);
                this.outputStream.write(strings[3].getBytes());
                this.outputStream.write(encoded);
                this.outputStream.write(strings[4].getBytes());
            }

            // Mark end of request.
            this.outputStream.write(strings[4].getBytes());

            // Flush output to make sure all data is sent.
            this.outputStream.flush();

            // Read the HTTP response line to find the proxy status.
            // Similar to HTTP GET/POST so "\r\n" (CRLF) is the end delimiter.

            // Cannot use regular readers since the input contains other parts of response.
            StringBuffer statusLine = new StringBuffer();
            int charr = 0;
            while (charr >= 0) {
                charr = this.inputStream.read();
                if (charr != 13) {
                    statusLine.append((char) charr);
                    continue;
                }
                charr = this.inputStream.read();
                if (charr == 10)
                    break;
            }

            if (charr < 0)
                throw new IOException();

            // Initialize default status code and message that will used if any error occur during
            // parsing the HTTP response.
            String response = statusLine.toString();
            String statusMessage = strings[2];
            int statusCode = -1;

            // Parse the status code and message.
            try {
                int firstSpace = response.indexOf(' ');
                int secondSpace = response.indexOf(' ', firstSpace + 1);
                statusCode = Integer.parseInt(response.substring(firstSpace + 1, secondSpace));
                statusMessage = response.substring(secondSpace + 1);
            }
            catch (Exception ignored) {
            }

            // Don't continue if proxy didn't responded 200 success status code.
            if (statusCode != 200)
                throw new IOException(strings[1] + statusMessage);

            // Read remaining header lines until the empty line is reached.
            int lineLength;
            do {
                lineLength = 0;
                while (charr >= 0) {
                    charr = this.inputStream.read();
                    if (charr != 13) {
                        lineLength++;
                        continue;
                    }
                    charr = this.inputStream.read();
                    if (charr == 10)
                        break;
                }

                if (charr < 0)
                    throw new IOException();
            }
            while (lineLength != 0);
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
            throw new Exception(strings[5] + e.toString());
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
     * Used when connecting with HttpProxyConnection(String) constructor.
     */
    public static int getDefaultPort() {
        return defaultPort;
    }

}

package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

class FtpsClient$PassiveConnector implements FtpsClient$DataConnector {
    private static final String[] strings;
    static {

        String[] stringArray = new String[2];

        char[] charArray = "".toCharArray();

        int n = charArray.length;
        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 103);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 24);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 65);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 111);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 113);
                    break;
            }
        }

        stringArray[0] = new String(charArray).intern();

        charArray = "".toCharArray();

        n = charArray.length;
        for (int i = 0; n > i; ++i) {
            switch (i % 5) {
                case 0:
                    charArray[i] = (char) (charArray[i] ^ 103);
                    break;

                case 1:
                    charArray[i] = (char) (charArray[i] ^ 24);
                    break;

                case 2:
                    charArray[i] = (char) (charArray[i] ^ 65);
                    break;

                case 3:
                    charArray[i] = (char) (charArray[i] ^ 111);
                    break;

                default:
                    charArray[i] = (char) (charArray[i] ^ 113);
                    break;
            }
        }

        stringArray[1] = new String(charArray).intern();

        strings = stringArray;
    }

    private ConnectionParameters params;

    final FtpsClient owner;
    private FtpsClient controlClient;
    private final boolean useSsl;
    private String host;
    private boolean connectBeforeCommand;

    public FtpsClient$PassiveConnector(final FtpsClient owner, FtpsClient controlClient, final String dataHost, final String controlHost, final int port, final int timeout, final boolean useSsl, final boolean connectBeforeCommand) {
        this.owner = owner;
        this.connectBeforeCommand = false;
        this.controlClient = controlClient;
        params = new ConnectionParameters(dataHost, port, timeout);

        this.useSsl = useSsl;
        host = controlHost;
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public FtpsClient$PassiveConnector(final FtpsClient owner, FtpsClient controlClient, final String dataHost, final String controlHost, final int port, final int timeout, final boolean useSsl, final boolean connectBeforeCommand, final String proxyHost, final int proxyPort, final String proxyUsername, final String proxyPassword, final String proxyType) {
        this.owner = owner;
        this.connectBeforeCommand = false;
        this.controlClient = controlClient;
        params = new ConnectionParameters(dataHost, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);

        this.useSsl = useSsl;
        host = controlHost;
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public Socket openConnection(final String s) throws FtpException {
        final int n = Ftps.guard;

        try {
            Socket secureSocket = null;

            if (n == 0)
                if (!connectBeforeCommand || n != 0)
                    owner.sendCommand(s);

            secureSocket = createDataSocket();

            boolean b = useSsl;

            if (n == 0) {

                if (b || n != 0) {
                    secureSocket = FtpsClient.secureSocket(owner, secureSocket, true);

                    ((SSLSocket) secureSocket).startHandshake();
                }

                FtpsClient.applySocketOptions(owner, secureSocket);

                b = connectBeforeCommand;
            }

            if (b)
                owner.sendCommand(s);

            return secureSocket;
        } catch (final Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            owner.readResponse();
        }
    }

    private Socket createDataSocket() throws FtpException {
        try {

            params.setSendBuffer(FtpsClient.getSendBufferSize(owner));
            params.setReceiveBuffer(FtpsClient.getReceiveBufferSize(owner));

            return params.createSocket();

        } catch (IOException ioe) {
            Exception ex = null;

            ConnectionParameters cp = params;

            retry: {
                if (Ftps.guard == 0) {
                    if (cp.getHost().equals(host))
                        throw new FtpException(strings[0] + params.getHost(), ioe);

                    // the data host could not be reached: retry against the control connection host
                    FtpsClient.getLogger(owner).log(strings[0] + params.getHost() + strings[1] + host);

                    controlClient.serverHost = host;

                    try {
                        params = new ConnectionParameters(host, params.getPort(), params.getConnectionTimeout());

                        params.setSendBuffer(FtpsClient.getSendBufferSize(owner));
                        params.setReceiveBuffer(FtpsClient.getReceiveBufferSize(owner));

                        cp = params;
                    } catch (Exception e) {
                        ex = e;
                        break retry;
                    }
                }

                try {
                    return cp.createSocket();
                } catch (Exception e) {
                    ex = e;
                }
            }

            throw new FtpException(ex.getMessage(), ioe);
        }
    }

    public void close() {
    }

    public void setConnectBeforeCommand(final boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }
}

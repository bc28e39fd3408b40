package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.PortBinder;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class FtpsClient$ActiveConnector implements FtpsClient$DataConnector {

    private final ServerSocket serverSocket;

    final FtpsClient client;

    public FtpsClient$ActiveConnector(final FtpsClient client, final int portStart, final int portEnd, final boolean secure, final SSLContext sslContext) throws FtpException {

        this.client = client;

        try {

            if (!secure) {
                serverSocket = PortBinder.bindServerSocket(portStart, portEnd);
            } else {
                serverSocket = PortBinder.bindServerSocket(sslContext.getServerSocketFactory(), portStart, portEnd);
                ((SSLServerSocket) serverSocket).setUseClientMode(true);
            }

            setSocketTimeout();

        } catch (final Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    private void setSocketTimeout() throws FtpException {
        try {

            serverSocket.setSoTimeout(FtpsClient.settingsOf(client).getTimeout());

        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    public Socket openConnection(final String command) throws FtpException {

        client.sendCommand(command);
        try {
            final Socket socket = serverSocket.accept();

            if (Ftps.guard == 0)
                if (socket instanceof SSLSocket)
                    ((SSLSocket) socket).startHandshake();

            return socket;
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            client.readResponse();
        }
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (Exception ex) {
        }
    }
}

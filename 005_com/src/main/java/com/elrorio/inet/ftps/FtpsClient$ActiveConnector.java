package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ServerSocketParameters;
import com.elrorio.inet.util.ServerSockets;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class FtpsClient$ActiveConnector implements FtpsClient$DataConnector {

	private final ServerSocket serverSocket;

	final FtpsClient client;

	private FtpsClient$ActiveConnector(FtpsClient client, ServerSocketParameters connectionParameters, boolean implicitMode, SSLContext sslContext) throws FtpException {
		this.client = client;
		try {
			serverSocket = (!implicitMode) ? ServerSockets.createServerSocket(connectionParameters) : ServerSockets.createServerSocket(sslContext.getServerSocketFactory(), connectionParameters);
			if (implicitMode)
				((SSLServerSocket) serverSocket).setUseClientMode(true);
			applyTimeout();
		} catch (Exception e) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	private void applyTimeout()
			throws FtpException {
		try {
			serverSocket.setSoTimeout(FtpsClient.getTimeoutParameters(client).getTimeout());
		} catch (Exception e) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	@Override
	public Socket openConnection(String command)
			throws FtpException {
		Socket socket;
		client.sendCommand(command);
		try {
			socket = serverSocket.accept();
			socket.setTcpNoDelay(FtpsClient.getSocketParameters(client).getTcpNoDelay());
			if (socket instanceof SSLSocket) {
				SSLSocket sslSocket = (SSLSocket) socket;
				FtpsClient.configureSslSocket(client, sslSocket);
				sslSocket.startHandshake();
			}
		} catch (Exception e) {
			throw new FtpException(e.getMessage(), e);
		} finally {
			client.readResponse();
		}
		return socket;
	}

	@Override
	public void close() {
		try {
			serverSocket.close();
		} catch (Exception exception) {
		}
	}

	FtpsClient$ActiveConnector(FtpsClient client, ServerSocketParameters connectionParameters, boolean implicitMode, SSLContext sslContext, FtpsClient$1 ignored) throws FtpException {
		this(client, connectionParameters, implicitMode, sslContext);
	}
}

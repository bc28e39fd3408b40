package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

class FtpsClient$PassiveConnector implements FtpsClient$DataConnector {

	private String remoteHost;

	private final boolean useSsl;

	private boolean connectBeforeCommand;

	private ConnectionParameters connectionParameters;

	private FtpsClient sessionClient;

	final FtpsClient client;

	private FtpsClient$PassiveConnector(FtpsClient client, FtpsClient sessionClient, String host, String remoteHost, int port, int connectionTimeout, boolean tcpNoDelay, boolean useSsl, boolean connectBeforeCommand) {
		super();
		this.client = client;
		this.connectBeforeCommand = false;
		this.sessionClient = sessionClient;
		connectionParameters = new ConnectionParameters(host, port, connectionTimeout);
		connectionParameters.setTcpNoDelay(tcpNoDelay);
		this.useSsl = useSsl;
		this.remoteHost = remoteHost;
		this.connectBeforeCommand = connectBeforeCommand;
	}

	private FtpsClient$PassiveConnector(FtpsClient client, FtpsClient sessionClient, String host, String remoteHost, int port, int connectionTimeout, boolean tcpNoDelay, boolean useSsl, boolean connectBeforeCommand, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) {
		super();
		this.client = client;
		this.connectBeforeCommand = false;
		this.sessionClient = sessionClient;
		connectionParameters = new ConnectionParameters(host, port, connectionTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
		connectionParameters.setTcpNoDelay(tcpNoDelay);
		this.useSsl = useSsl;
		this.remoteHost = remoteHost;
		this.connectBeforeCommand = connectBeforeCommand;
	}

	@Override
	public Socket openConnection(String command)
			throws FtpException {
		Socket socket;
		try {
			if (!connectBeforeCommand)
				client.sendCommand(command);
			socket = openDataSocket();
			FtpsClient.configureSocket(client, socket);
			if (useSsl) {
				SSLSocket sslsocket = (SSLSocket) FtpsClient.createSslSocket(client, socket, true);
				FtpsClient.configureSslSocket(client, sslsocket);
				sslsocket.startHandshake();
				socket = sslsocket;
			}
			if (connectBeforeCommand)
				client.sendCommand(command);
		} catch (Exception e) {
			Exception exception = e;
			throw new FtpException(exception.getMessage(), exception);
		} finally {
			client.readResponse();
		}
		return socket;
	}

	private Socket openDataSocket()
			throws FtpException {
		try {
			connectionParameters.setSendBuffer(FtpsClient.getSendBufferSize(client));
			connectionParameters.setReceiveBuffer(FtpsClient.getReceiveBufferSize(client));
			return connectionParameters.createSocket();
		} catch (IOException e) {
			if (connectionParameters.getHost().equals(remoteHost)) {
				throw new FtpException(labels[2] + connectionParameters.getHost(), e);
			}
			// retry the data connection with the remote host
			FtpsClient.getLogger(client).fine(labels[0] + connectionParameters.getHost() + labels[1] + remoteHost);
			FtpsClient.setDataHost(sessionClient, remoteHost);
			try {
				connectionParameters = new ConnectionParameters(remoteHost, connectionParameters.getPort(), connectionParameters.getConnectionTimeout());
				connectionParameters.setSendBuffer(FtpsClient.getSendBufferSize(client));
				connectionParameters.setReceiveBuffer(FtpsClient.getReceiveBufferSize(client));
				return connectionParameters.createSocket();
			} catch (Exception exception) {
				throw new FtpException(exception.getMessage(), e);
			}
		}
	}

	@Override
	public void close() {
	}

	public void setConnectBeforeCommand(boolean connectBeforeCommand) {
		this.connectBeforeCommand = connectBeforeCommand;
	}

	FtpsClient$PassiveConnector(FtpsClient client, FtpsClient sessionClient, String host, String remoteHost, int port, int connectionTimeout, boolean tcpNoDelay, boolean useSsl, boolean connectBeforeCommand, FtpsClient$1 ignored) {
		this(client, sessionClient, host, remoteHost, port, connectionTimeout, tcpNoDelay, useSsl, connectBeforeCommand);
	}

	FtpsClient$PassiveConnector(FtpsClient client, FtpsClient sessionClient, String host, String remoteHost, int port, int connectionTimeout, boolean tcpNoDelay, boolean useSsl, boolean connectBeforeCommand, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyType, FtpsClient$1 ignored) {
		this(client, sessionClient, host, remoteHost, port, connectionTimeout, tcpNoDelay, useSsl, connectBeforeCommand, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
	}

	// Decodes the string table used for the log and error messages.
	static {
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u001a';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 39;
						break;
				}
				chars[j] = (char) (chars[j] ^ (13 ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			labels = decoded;
			break;
		}
	}

	private static final String labels[];

}

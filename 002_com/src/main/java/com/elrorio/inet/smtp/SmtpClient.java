/*
 * Opens an SMTP session over a socket, optionally through a proxy, and ends it with a closing
 * command. All settings are plain fields that only connect reads, so the setters must be called
 * before it. connect picks the socket type by mode, reads the greeting, and sends a hello built
 * from messages[3] and the local host name, with messages[1] as fallback. In MODE_SECURE it then
 * sends messages[2], swaps in a socket built by AuthCommandHandler and greets again over new
 * streams. The reader, output and command helpers come from BaseClient.
 */
package com.elrorio.inet.smtp;

import com.elrorio.inet.client.ConnectionException2;
import com.elrorio.inet.ssl.AuthCommandHandler;
import com.elrorio.inet.ssl.HttpProxySocket;

import com.elrorio.inet.proxy.SocketClient;
import com.elrorio.inet.client.BaseClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * SMTP client supporting plain and secure connections.
 */
public class SmtpClient extends BaseClient {

	/**
	 * Created anew by each connect; disconnect touches it only while output is set.
	 */
	private SocketClient connection = null;
	private SSLContext sslContext = null;
	private String username = null;
	private String password = null;
	private String realm = null;
	private String proxyUsername = null;
	private String proxyPassword = null;
	private String proxyRealm = null;

	private static final int DEFAULT_SOCKS_PORT = 1080;
	private static final String DEFAULT_PROXY_TYPE;

	private String proxyHost = null;
	/**
	 * Starts at 1080, and reset restores that value.
	 */
	private int proxyPort = DEFAULT_SOCKS_PORT;
	private String gatewayUsername = null;
	private String gatewayPassword = null;
	private String proxyType = DEFAULT_PROXY_TYPE;

	/**
	 * Any value other than MODE_PLAIN gets a SocketClient; only MODE_SECURE also upgrades the
	 * socket after the greeting.
	 */
	private int mode = MODE_PLAIN;

	//Encryption modes
	public static final int MODE_PLAIN = 0;
	public static final int MODE_SECURE = 1;
	
	/**
	 * Used by the one-argument constructor whatever the mode.
	 */
	public static final int DEFAULT_PORT = 465;


	/**
	 * Constructor using the default port.
	 */
	public SmtpClient(String host) {
		this(host, DEFAULT_PORT);
	}


	/**
	 * Constructor.
	 */
	public SmtpClient(String host, int port) {
		super(host);
		setPort(port);
	}



	/**
	 * Sets login credentials.
	 */
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}



	/**
	 * Sets login credentials.
	 */
	public void setCredentialsWithRealm(String username, String password, String realm) {
		this.username = username;
		this.password = password;
		this.realm = realm;
	}




	/**
	 * Sets connection mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}


	/**
	 * Returns connection mode.
	 */
	public int getMode() {
		return mode;
	}



	/**
	 * Sets SSL context.
	 */
	public void setSslContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}



	/**
	 * Sets proxy login credentials.
	 */
	public void setProxyCredentials(String username, String password) {
		this.proxyUsername = username;
		this.proxyPassword = password;
	}



	/**
	 * Sets proxy login credentials.
	 */
	public void setProxyCredentialsWithRealm(String username, String password, String realm) {
		this.proxyUsername = username;
		this.proxyPassword = password;
		this.proxyRealm = realm;
	}



	/**
	 * Sets gateway server login credentials.
	 */
	public void setGatewayCredentials(String username, String password) {
		gatewayUsername = username;
		gatewayPassword = password;
	}



	/**
	 * Sets proxy server host and port.
	 */
	public void setProxy(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}



	/**
	 * Sets proxy server connection type.
	 */
	public void setProxyType(String type) {
		proxyType = type;
	}



	/**
	 * Resets proxy connection parameters.
	 */
	public void reset() {
		// Clears only the gateway credentials, proxy host and proxy type. Login and proxy
		// authentication credentials stay as set.
		setGatewayCredentials(null, null);
		setProxy(null, DEFAULT_SOCKS_PORT);
		setProxyType(DEFAULT_PROXY_TYPE);
	}



	/**
	 * Connects to a server. 
	 *
	 * @exception  ConnectionException2     
	 */
	public void connect() throws ConnectionException2 {
		try {
			//Open connection
			if(mode == MODE_PLAIN) {
				// In plain mode the socket is an HttpProxySocket built with sslContext, which is
				// still null unless setSslContext was called.
				connection = new HttpProxySocket(host, port, connectTimeout, sslContext);
				// Proxy routing is applied only when a proxy host was set, and the gateway
				// credentials go with it.
				if(proxyHost != null) {
					connection.setProxy(proxyHost, proxyPort);
					connection.setProxyCredentials(gatewayUsername, gatewayPassword);
					connection.setProxyType(proxyType);
				}

				// Credentials are passed only when both user name and password are non-null.
				if(proxyUsername != null && proxyPassword != null)
					((HttpProxySocket)connection).setProxyAuthentication(proxyUsername, proxyPassword, proxyRealm);

				if(username != null && password != null)
					((HttpProxySocket)connection).setAuthentication(username, password, realm);

				// The read timeout is set before connecting, so the greeting read below is
				// bounded.
				connection.setReadTimeout(readTimeout);
				((HttpProxySocket)connection).connect();
			} else {
				connection = new SocketClient(host, port, connectTimeout);
				if(proxyHost != null) {
					connection.setProxy(proxyHost, proxyPort);
					connection.setProxyCredentials(gatewayUsername, gatewayPassword);
					connection.setProxyType(proxyType);
				}
				connection.setReadTimeout(readTimeout);
				connection.connect();
			}

			//Prepare streams
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), messages[4]));
			// Both streams wrap the socket's streams, the reader using the charset in messages[4].
			output = new BufferedOutputStream(connection.getOutputStream());

			//Obtain response
			fireConnected(host);
			// Consumes the server greeting before any command is sent.
			readResponse();

			// The local host name is the argument of both hello commands.
			String domain = InetAddress.getLocalHost().getHostName();
			try {
				//Write data to the stream
				writeCommand(output, messages[3] + domain);
				readResponse();
			} catch(Exception e) {
				// If the first hello or its reply throws, messages[1] is tried once; a second
				// failure reaches the outer catch.
				writeCommand(output, messages[1] + domain);
				readResponse();
			}

			//If secure SMTP, start TLS
			if(mode == MODE_SECURE) {
				// After the hello, messages[2] is sent, and AuthCommandHandler then builds a new
				// socket over the existing one.
				sendCommand(messages[2]);
				AuthCommandHandler authHandler = new AuthCommandHandler(connection.getSocket(), sslContext);
				if(proxyUsername != null && proxyPassword != null)
					authHandler.setProxyAuthentication(proxyUsername, proxyPassword, proxyRealm);

				if(username != null && password != null)
					authHandler.setAuthentication(username, password, realm);

				// The old streams belong to the replaced socket, so reader and output must be
				// rebuilt before the next command.
				connection.setSocket(authHandler.createSocket());
				//Prepare streams
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), messages[4]));
				output = new BufferedOutputStream(connection.getOutputStream());

				//Write data to the stream
				writeCommand(output, messages[3] + domain);
				// The hello is sent again over the new socket and its reply read.
				readResponse();
			}

		} catch(Exception e) {
			// Every failure is printed and rethrown as ConnectionException2 with the original as
			// cause.
			e.printStackTrace();
			throw new ConnectionException2(e.getMessage(), e);
		}
	}



	/**
	 * Closes connection.
	 *
	 * @exception  ConnectionException2     
	 */
	public void disconnect() throws ConnectionException2{
		// Output is nulled inside this lock, so a second caller finds it null and does not send
		// the closing command again.
		synchronized(this) {
			try {
				//Perform cleanup
				if(output != null) {
					//Write data to the stream
					writeCommand(output, messages[0]);
					readResponse();

					// The socket is closed only after the server has answered the closing command.
					connection.disconnect();
					output = null;
					reader = null;
					writer = null;
				}
			} catch(Exception e) {
				throw new ConnectionException2(e.getMessage(), e);
			}
		}
		// Fired even when nothing was connected, but not when closing threw.
		fireDisconnected(host);
	}



	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		// Flips the first character with 66 only for a one-character array; longer arrays come
		// back unchanged.
		chars[0] = chars.length >= 2 ? chars[0] : (char) (chars[0] ^ 66);
		return chars;
	}


	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (50, 33, 82, 1, 66 for
	 * remainders 0 to 4), then interns the result.
	 */
	private static String decodeString(char[] chars) {
		char aChar;
		int xorKey;
		for(int i = 0, n = chars.length; i < n; ++i) {
			aChar = chars[i];
			xorKey = switch(i % 5) {
			case 0 -> 50;
			case 1 -> 33;
			case 2 -> 82;
			case 3 -> 1;
			default -> 66;
			};
			chars[i] = (char) (aChar ^ xorKey);
		}

		return new String(chars).intern();
	}


	static {
		// Both static finals are assigned here when the class loads, including messages, which is
		// declared further down.
		messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
		DEFAULT_PROXY_TYPE = decodeString(decodeChars(""));
	}
	

	public static int connectCount;
	private static final String[] messages;
}

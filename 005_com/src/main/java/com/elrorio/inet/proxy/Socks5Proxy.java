/*
 * Performs a SOCKS V5 client handshake on a raw connection that is already open. openConnection
 * first offers the no-authentication and username/password methods through negotiateAuthMethod. If
 * the proxy picks password, it runs authenticatePassword, then sends a connect request for the
 * target address and port and requires a succeeded status in the command response. Each exchange
 * goes through writeMessage and readMessage, which use one static codec shared by all instances
 * and pass every message to the logger at FINER with the connection's addresses. A flag array read
 * from ProxyDescriptor is shared state that changes which of these steps run. Error and log texts
 * come from a static format table filled once at class load.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandStatus;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationStatus;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SOCKS V5 proxy.
 */
public class Socks5Proxy implements Proxy {

	/**
	 * One codec instance serves every Socks5Proxy object; it is assigned at the end of the static
	 * block, after the format table, from Messages.init.
	 */
	private static final MessageCodec codec;

	/**
	 * Indexed by position: 0 prefixes a failed command status, 2 and 3 format outgoing and
	 * incoming messages with local address, remote address and message, 4 is the password failure
	 * text, and 5 formats an unaccepted method code.
	 */
	private static final String[] logFormats;

	static {
		// Decodes the message formats from two encoded segments.
		String[] tmp = new String[6];
		// Same length-prefixed scheme as the SOCKS V4 table: pieces are cut from two segments in
		// turn, each character is XORed with the segment seed and one of seven position keys, and
		// each result is interned into the next slot of tmp.
		int i = 0;
		String each = "";
		int copy = each.length();
		int j = '\u0014';
		int iLocal = -1;
		int seed = 21;
		int dLocal = -1;
		while (true) {
			++iLocal;
			String substring = each.substring(iLocal, Math.min(iLocal + j, each.length()));
			char[] cArray1 = substring.toCharArray();
			for (int x = 0; cArray1.length > x; ++x) {
				int aLocal;
				switch (x % 7) {
				case 0:
					aLocal = 28;
					break;
				case 1:
					aLocal = 71;
					break;
				case 2:
					aLocal = 97;
					break;
				case 3:
					aLocal = 101;
					break;
				case 4:
					aLocal = 68;
					break;
				case 5:
					aLocal = 16;
					break;
				default:
					aLocal = 54;
					break;
				}
				cArray1[x] = (char) (cArray1[x] ^ (seed ^ aLocal));
			}
			String enstringed = new String(cArray1).intern();
			tmp[i++] = enstringed;
			iLocal += j;
			if (iLocal < copy) {
				j = each.charAt(iLocal);
				continue;
			}
			if (dLocal == 0) {
				break;
			}
			each = "";
			copy = each.length();
			// Switches to the second segment; setting dLocal to 0 makes the loop stop once this
			// segment is used up.
			j = '*';
			iLocal = -1;
			seed = 8;
			dLocal = 0;
		}
		logFormats = tmp;
		codec = Messages.init(new MessageCodec());
	}

	private final Logger logger;

	/**
	 * Creates a new instance of this class using the specified parameters.
	 *
	 * @param logger     logger
	 */
	public Socks5Proxy(Logger logger) {
		ArgChecks.checkNotNull(logger);
		this.logger = logger;
	}

	/**
	 * Performs the SOCKS V5 handshake over the specified connection.
	 *
	 * @param connection connection to the proxy
	 * @param address    target address
	 * @param username   username for password authentication
	 * @param password   password for password authentication
	 * @return the specified connection
	 * @throws IOException on error
	 */
	@Override
	public RawConnection openConnection(RawConnection connection, TransportAddress address, String username, String password) throws IOException {
		RawConnectionInputStream is = new RawConnectionInputStream(connection);
		Message[] flags = ProxyDescriptor.getFlags();
		RawConnectionOutputStream os = new RawConnectionOutputStream(connection);

		// Method negotiation has to finish first, because the method the proxy chooses decides
		// whether the password exchange is sent before the connect request.
		int method = negotiateAuthMethod(connection, is, os);
		if (flags == null) {
			// Credentials are sent only when the proxy selected password authentication; with no
			// authentication, the connect request follows directly.
			if (AuthenticationMethodType.PASSWORD.code == method) {
				authenticatePassword(username, password, is, os, connection);
			}
			// Unlike the SOCKS V4 path, the InetAddress is passed to the request as is, with no
			// IPv4 cast.
			ConnectRequest request = new ConnectRequest(address.inetAddress(), address.getPort());
			writeMessage(request, os, connection);
		}

		CommandResponse message = readMessage(CommandResponse.class, is, connection);
		try {
			// Any status other than succeeded becomes an OperationException whose text is
			// logFormats[0] followed by the decimal status.
			if (CommandStatus.SUCCEEDED.code != message.status) {
				throw new OperationException(logFormats[0] + message.status);
			}
		} catch (IOException exception) {
			throw rethrow(exception);
		}
		if (Message.getFlag() == null) {
			ProxyDescriptor.setFlags(new Message[4]);
		}
		return connection;
	}

	private int negotiateAuthMethod(RawConnection connection, InputStream is, OutputStream os) throws IOException {
		// Offers exactly two methods, and the proxy's choice is then checked against these two.
		AuthenticationMethodRequest request = new AuthenticationMethodRequest(AuthenticationMethodType.NONE, AuthenticationMethodType.PASSWORD);
		writeMessage(request, os, connection);
		Message[] flags = ProxyDescriptor.getFlags();
		AuthenticationMethodResponse message = readMessage(AuthenticationMethodResponse.class, is, connection);

		int actual = message.method;
		// When shared flags are present, the chosen method is returned without the checks below.
		if (flags != null) {
			return actual;
		}
		if (AuthenticationMethodType.NONE.code == actual) {
			return message.method;
		}
		if (AuthenticationMethodType.PASSWORD.code == actual) {
			return message.method;
		}
		try {
			// A method outside the two offered ends the handshake with logFormats[5] formatted
			// with the method code as an Integer.
			throw new OperationException(String.format(logFormats[5], Integer.valueOf(message.method)));
		} catch (IOException exception) {
			throw rethrow(exception);
		}
	}

	private void authenticatePassword(String username, String password, InputStream is, OutputStream os, RawConnection connection) throws IOException {
		PasswordAuthenticationRequest request = new PasswordAuthenticationRequest(username, password);
		writeMessage(request, os, connection);
		PasswordAuthenticationResponse message = readMessage(PasswordAuthenticationResponse.class, is, connection);
		try {
			// Only a status equal to SUCCESS passes; any other value ends the handshake with the
			// fixed text in logFormats[4], so no connect request is sent.
			if (PasswordAuthenticationStatus.SUCCESS.code != message.statusCode) {
				throw new OperationException(logFormats[4]);
			}
		} catch (IOException exception) {
			throw rethrow(exception);
		}
	}

	private void writeMessage(com.elrorio.inet.proxy.socks.protocol.v5.messages.Message frame, OutputStream os,
			Connection connection) throws IOException {
		// Logging happens before encoding, so the outgoing message is recorded even if the write
		// then fails.
		logOutgoing(connection, frame);
		codec.write(frame, os);
	}

	private <M extends com.elrorio.inet.proxy.socks.protocol.v5.messages.Message> M readMessage(Class<M> type, InputStream in,
			Connection connection) throws IOException {
		com.elrorio.inet.proxy.socks.protocol.v5.messages.Message incoming = codec.read(type, in);
		logIncoming(connection, incoming);
		// The unchecked cast relies on codec.read returning an instance of the requested type.
		return (M) incoming;
	}

	private void logOutgoing(Connection connection, com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message) {
		Message[] flags = ProxyDescriptor.getFlags();
		Logger log = logger;
		Level level = Level.FINER;
		// With no shared flags, the FINER check skips building the formatted text when that level
		// is off; with flags present, the record always goes to the logger.
		if (flags == null) {
			if (!log.isLoggable(level)) {
				return;
			}
			log = logger;
			level = Level.FINER;
		}
		log.log(level, String.format(logFormats[2], connection.localAddress(), connection.remoteAddress(), message));
	}

	private void logIncoming(Connection connection, com.elrorio.inet.proxy.socks.protocol.v5.messages.Message message) {
		Message[] flags = ProxyDescriptor.getFlags();
		Logger log = logger;
		Level level = Level.FINER;
		if (flags == null) {
			if (!log.isLoggable(level)) {
				return;
			}
			log = logger;
			level = Level.FINER;
		}
		log.log(level, String.format(logFormats[3], connection.localAddress(), connection.remoteAddress(), message));
	}

	/**
	 * Returns its argument unchanged, so callers write throw rethrow(e) to propagate the same
	 * exception.
	 */
	private static IOException rethrow(IOException cause) {
		return cause;
	}
}

/*
 * Performs a SOCKS V4 connect handshake on a raw connection that is already open. openConnection
 * wraps the connection in input and output streams, writes a connect request with the target's
 * IPv4 address, port and user id, then reads one command response and accepts only the granted
 * result code. Encoding and decoding go through one static codec shared by all instances.
 * writeMessage and readMessage hand each message to the logger at FINER together with the
 * connection's local and remote addresses. Error and log texts come from a static format table
 * that is filled once at class load.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResult;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SOCKS V4 proxy.
 */
public class Socks4Proxy implements Proxy {

	/**
	 * One codec instance serves every Socks4Proxy object; it is assigned at the end of the static
	 * block, after the format table, from Messages.init.
	 */
	private static final MessageCodec codec;

	/**
	 * Indexed by position: 0 formats incoming messages and 1 outgoing ones, each taking local
	 * address, remote address and message; 2 is the prefix placed before the numeric result of a
	 * refused connect request.
	 */
	private static final String[] logFormats;

	static {
		// Decodes the message formats from two encoded segments.
		String[] tmp = new String[4];
		// i is the next free slot in tmp; every pass of the loop fills exactly one slot.
		int i = 0;
		String each = "";
		int copy = each.length();
		// j is the length of the next piece to cut; after a piece, the character that follows it
		// in each supplies the next length, so pieces are length-prefixed.
		int j = '1';
		int iLocal = -1;
		int seed = 69;
		int dLocal = -1;
		// Runs over two segments in turn: the reset below switches each, j and seed to the second
		// segment and sets dLocal to 0, which ends the loop once that segment is used up.
		while (true) {
			++iLocal;
			String substring = each.substring(iLocal, Math.min(iLocal + j, each.length()));
			char[] cArray1 = substring.toCharArray();
			for (int x = 0; cArray1.length > x; ++x) {
				int aLocal;
				// Each character is XORed with the segment seed combined with one of seven keys,
				// picked by the character's position modulo 7.
				switch (x % 7) {
				case 0:
					aLocal = 1;
					break;
				case 1:
					aLocal = 50;
					break;
				case 2:
					aLocal = 100;
					break;
				case 3:
					aLocal = 123;
					break;
				case 4:
					aLocal = 2;
					break;
				case 5:
					aLocal = 119;
					break;
				default:
					aLocal = 116;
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
			j = '\u0014';
			iLocal = -1;
			seed = 26;
			dLocal = 0;
		}
		logFormats = tmp;
		codec = Messages.init(new MessageCodec());
	}

	private final Logger logger;

	/**
	 * Creates a new instance of this class using the specified parameters.
	 *
	 * @param logger
	 *          logger
	 */
	public Socks4Proxy(Logger logger) {
		ArgChecks.checkNotNull(logger);
		this.logger = logger;
	}

	/**
	 * Performs the SOCKS V4 connect handshake over the specified connection.
	 *
	 * @param connection
	 *          connection to the proxy
	 * @param address
	 *          target address
	 * @param userName
	 *          user id sent in the connect request
	 * @param password
	 *          not used
	 * @return the specified connection
	 * @throws IOException
	 *           on error
	 */
	@Override
	public RawConnection openConnection(RawConnection connection, TransportAddress address, String userName, String password) throws IOException  {
		RawConnectionInputStream is = new RawConnectionInputStream(connection);
		RawConnectionOutputStream os = new RawConnectionOutputStream(connection);

		// The cast requires the target to resolve to an IPv4 address; any other InetAddress type
		// fails with ClassCastException before anything is sent.
		ConnectRequest request = new ConnectRequest(address.getPort(), (Inet4Address) address.inetAddress(), userName);
		writeMessage(request, os, connection);
		CommandResponse message = readMessage(CommandResponse.class, is, connection);
		try {
			// Any result code other than granted becomes an OperationException whose text is
			// logFormats[2] followed by the decimal code.
			if (CommandResult.REQUEST_GRANTED.code != message.result) {
				throw new OperationException(logFormats[2] + message.result);
			}
			return connection;
		} catch (IOException exception) {
			// rethrow hands back the same exception, so the OperationException propagates
			// unchanged.
			throw rethrow(exception);
		}
	}

	private void writeMessage(Message frame, OutputStream os, Connection connection) throws IOException {
		// Logging happens before encoding, so the outgoing message is recorded even if the write
		// then fails.
		logOutgoing(connection, frame);
		codec.write(frame, os);
	}

	private <M extends Message> M readMessage(Class<M> type, InputStream in, Connection connection) throws IOException {
		Message incoming = codec.read(type, in);
		logIncoming(connection, incoming);
		// The unchecked cast relies on codec.read returning an instance of the requested type.
		return (M) incoming;
	}

	private void logOutgoing(Connection connection, Message message) {
		com.elrorio.inet.ssh.protocol.messages.Message[] flags = ProxyDescriptor.getFlags();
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
		log.log(level, String.format(logFormats[1], connection.localAddress(), connection.remoteAddress(), message));
	}

	private void logIncoming(Connection connection, Message message) {
		com.elrorio.inet.ssh.protocol.messages.Message[] flags = ProxyDescriptor.getFlags();
		Logger log = logger;
		Level level = Level.FINER;
		if (flags == null) {
			if (!log.isLoggable(level)) {
				return;
			}
			log = logger;
			level = Level.FINER;
		}
		log.log(level, String.format(logFormats[0], connection.localAddress(), connection.remoteAddress(), message));
	}

	/**
	 * Returns its argument unchanged, so callers write throw rethrow(e) to propagate the same
	 * exception.
	 */
	private static IOException rethrow(IOException cause) {
		return cause;
	}
}

/*
 * Builds a session handler that routes requests through a RequestRouter3 and opens connections and
 * channel sessions with itself as owner. The constructor installs a MessageConsumer and registers
 * the router under a decoded key, and it starts the worker last. connectTo checks its arguments
 * and asks the router for a connection, while the open methods delegate to ChannelRequestSender or
 * DirectConnection.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionManager extends SessionHandler3 {
	public ConnectionManager(ProtocolConnection settings, SessionConfig config) {
		super(settings, config);
		// Assigned before startWorker, so the consumer is already in place when the worker starts.
		handler = new MessageConsumer(this);
		// The store field initializer runs after the superclass constructor returns and before
		// this body, so store is already non-null here.
		addRequestHandler(messages[1], store);
		startWorker();
	}

	public ChannelRequestSender openSession(int localId, int remoteId) throws IOException, ConnectionNotFoundException {
		return ChannelRequestSender.open(localId, remoteId, this);
	}

	public ConnectionSession connectTo(InetAddress address, int port) throws IOException, ConnectionNotFoundException {
		Assert.notNull(address);
		// The port must be above zero; for example, port 0 fails, and the failure text is
		// messages[0] followed by "0".
		Assert.greater(port, 0L, String.valueOf(String.valueOf(messages[0])).concat(String.valueOf(String.valueOf(port))));
		return store.getOrCreateConnection(address, port, this);
	}

	public AbstractConnection openSessionWith(int localChannelId, int remoteChannelId, ConnectionParameters localParameters, ConnectionParameters remoteParameters) throws IOException, ConnectionNotFoundException {
		Assert.notNull(localParameters);
		return DirectConnection.open(localChannelId, remoteChannelId, localParameters, remoteParameters, this);
	}

	public AbstractConnection openLocalSession(int localChannelId, int port, ConnectionParameters localParameters) throws IOException, ConnectionNotFoundException {
		// The remote side uses the local host's textual address with port 0. The port argument is
		// passed on as remoteChannelId.
		String address = InetAddress.getLocalHost().getHostAddress();
		ConnectionParameters remoteParameters = new ConnectionParameters(address, 0);
		return openSessionWith(localChannelId, port, localParameters, remoteParameters);
	}

	public ProtocolLine getSettings() {
		return connection.getLine();
	}

	/**
	 * One router per manager; it is created during field initialization, before the constructor
	 * body runs.
	 */
	protected final RequestRouter3 store = new RequestRouter3();
	/**
	 * messages[0] prefixes the port check message in connectTo, and messages[1] is the key the
	 * router is registered under.
	 */
	private static final String[] messages = { scrambleChars(decodeChars("")),
			scrambleChars(decodeChars("")) };

	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		// Only a one-character input is changed, by XOR with a fixed value.
		if (let == 1)
			chars[0] ^= 0x47;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String scrambleChars(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// Each character is XORed with the key value chosen by its index modulo 5, so the key
		// repeats every five characters.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 46;
				break;
			case 1:
				enc = 61;
				break;
			case 2:
				enc = 98;
				break;
			case 3:
				enc = 84;
				break;
			default:
				enc = 71;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}
}

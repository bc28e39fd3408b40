/*
 * Accepts TCP connections on a local address and wraps each accepted socket in a TcpConnection
 * after applying a read timeout and ConnectionOptions. open creates the ServerSocket, and connect
 * blocks in accept. A timeout becomes FixedMessageIOException, and any other failure becomes
 * StreamIOException. Both open and applyOptions read the ready flag shared through
 * ConnectionOptions.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Time;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.AddressedConnectionFactory;
import com.elrorio.util.connection.FixedMessageIOException;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.StreamIOException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerSocketAcceptor implements AddressedConnectionFactory<RawConnection> {

	/**
	 * With the flag cleared, the accept timeout is 1 ms and reuse is not set; otherwise address
	 * reuse is enabled and the given timeout, if any, is applied.
	 */
	public static ServerSocketAcceptor open(TransportAddress local, int backlog, Time timeout, ConnectionOptions options) throws IOException {
		boolean notReady = ConnectionOptions.isNotReady();
		ServerSocket serverSocket = new ServerSocket(local.getPort(), backlog, local.inetAddress());
		if (notReady) {
			serverSocket.setSoTimeout(1);
		} else {
			serverSocket.setReuseAddress(true);
			if (timeout != null) {
				serverSocket.setSoTimeout((int) timeout.toMillis());
			}
		}
		return new ServerSocketAcceptor(serverSocket, timeout, options);
	}

	/**
	 * serverSocket and options must be non-null, while timeout may be null. The local address is
	 * computed once, from the bound address and local port.
	 */
	public ServerSocketAcceptor(ServerSocket serverSocket, Time timeout, ConnectionOptions options) {
		ArgChecks.requireNonNull(serverSocket);
		this.serverSocket = serverSocket;
		this.timeout = timeout;
		ArgChecks.requireNonNull(options);
		this.options = options;
		localAddress = new TransportAddress(this.serverSocket.getInetAddress(), this.serverSocket.getLocalPort());
	}

	@Override
	public TransportAddress getAddress() {
		return localAddress;
	}

	@Override
	public void close() {
		IoUtils.closeQuietly(serverSocket);
	}

	@Override
	public RawConnection connect() throws StreamIOException {
		Socket socket = null;
		try {
			socket = serverSocket.accept();
			applyOptions(socket);
			return new TcpConnection(socket);
		} catch (SocketTimeoutException e) {
			IoUtils.closeQuietly(socket);
			throw new FixedMessageIOException();
		} catch (Exception e) {
			IoUtils.closeQuietly(socket);
			throw new StreamIOException(e);
		}
	}

	@Override
	public String toString() {
		return ls[0] + serverSocket + ls[3] + timeout + ls[1] + options + ls[2] + localAddress + '}';
	}

	/**
	 * The acceptor timeout is set before options.configure, so on the ready path a non-null
	 * soTimeout in the options wins. For example, a 5 s timeout with options giving 2 s leaves the
	 * socket at 2000 ms.
	 */
	private void applyOptions(Socket socket) throws Exception {
		boolean notReady = ConnectionOptions.isNotReady();
		if (!notReady && timeout != null) {
			socket.setSoTimeout((int) timeout.toMillis());
		}
		options.configure(socket);
	}

	private final ServerSocket serverSocket;
	private final Time timeout;
	private final ConnectionOptions options;
	private final TransportAddress localAddress;

	/**
	 * Holds four label strings for toString.
	 */
	private static final String[] ls;

	static {
		// Builds the four entries the same way as in ConnectionOptions, using this class's mask
		// cycle, starting lengths and keys.
		String[] strings = new String[4];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = 33;
		int pos = -1;
		int key = 59;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 84;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 15;
			pos = -1;
			key = 110;
			lastPart = true;
		}
		ls = strings;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Exception unwrap(Exception e) {
		return e;
	}
}

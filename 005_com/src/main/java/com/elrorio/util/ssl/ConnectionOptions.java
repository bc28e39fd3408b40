/*
 * Holds an immutable set of socket options and applies them to a TCP Socket or a DatagramSocket,
 * where a null field means that option is left untouched. A class-wide static ready flag decides
 * how the options are applied: with the flag set, each configured option is applied, and with it
 * cleared, a reduced branch runs instead. The static initializer sets the flag, and
 * ServerSocketAcceptor reads it too. toString can invert the flag, so printing an instance may
 * change how later configure calls behave.
 */
package com.elrorio.util.ssl;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Time;

import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionOptions {

	/**
	 * Sets reuseAddress and tcpNoDelay to true and leaves every other option null, so configure
	 * skips the others.
	 */
	public static ConnectionOptions defaults() {
		return new ConnectionOptions(true, null, null, null, true, null, null, null);
	}

	/**
	 * Being a primitive, this can only switch address reuse on; false leaves the socket's own
	 * setting in place.
	 */
	public final boolean reuseAddress;
	public final Integer receiveBufferSize;
	public final Integer sendBufferSize;
	public final Integer trafficClass;
	public final Boolean tcpNoDelay;
	public final Boolean keepAlive;
	/**
	 * Linger is given in whole seconds from toSeconds, and the timeout in milliseconds from
	 * toMillis; both are narrowed to int.
	 */
	public final Time soLinger;
	public final Time soTimeout;

	public ConnectionOptions(boolean reuseAddress, Integer receiveBufferSize, Integer sendBufferSize, Integer trafficClass, Boolean tcpNoDelay, Boolean keepAlive, Time soLinger, Time soTimeout) {
		this.reuseAddress = reuseAddress;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		this.trafficClass = trafficClass;
		this.tcpNoDelay = tcpNoDelay;
		this.keepAlive = keepAlive;
		this.soLinger = soLinger;
		this.soTimeout = soTimeout;
	}

	/**
	 * Returns the same socket for chaining. A SocketException from any setter propagates and
	 * leaves the options already set in place.
	 */
	public Socket configure(Socket socket) throws SocketException {
		if (isReady()) {
			if (reuseAddress) {
				socket.setReuseAddress(true);
			}

			if (receiveBufferSize != null) {
				socket.setReceiveBufferSize(receiveBufferSize);
			}

			if (sendBufferSize != null) {
				socket.setSendBufferSize(sendBufferSize);
			}

			if (trafficClass != null) {
				socket.setTrafficClass(trafficClass);
			}

			if (tcpNoDelay != null) {
				socket.setTcpNoDelay(tcpNoDelay);
			}

			if (keepAlive != null) {
				socket.setKeepAlive(keepAlive);
			}

			if (soLinger != null) {
				socket.setSoLinger(true, (int) soLinger.toSeconds());
			}

			if (soTimeout != null) {
				socket.setSoTimeout((int) soTimeout.toMillis());
			}
		} else {
			// Reduced path taken while the ready flag is cleared
			if (receiveBufferSize != null) {
				socket.setTrafficClass(trafficClass);
			}

			if (tcpNoDelay != null) {
				socket.setKeepAlive(keepAlive);
			}

			if (soLinger != null) {
				socket.setSoTimeout((int) soTimeout.toMillis());
			}
		}

		return socket;
	}

	/**
	 * The flag is static, so changing it affects every instance and ServerSocketAcceptor as well.
	 */
	public static void setReady(boolean ready) {
		ConnectionOptions.ready = ready;
	}

	public static boolean isReady() {
		return ready;
	}

	public static boolean isNotReady() {
		return !isReady();
	}

	/**
	 * Set to true by the static initializer when the class loads.
	 */
	private static boolean ready;

	/**
	 * Only the options that a DatagramSocket supports are considered here: no TCP no-delay,
	 * keep-alive or linger.
	 */
	public DatagramSocket configure(DatagramSocket socket) throws SocketException {
		if (!isNotReady()) {
			if (reuseAddress) {
				socket.setReuseAddress(true);
			}

			if (receiveBufferSize != null) {
				socket.setReceiveBufferSize(receiveBufferSize);
			}

			if (sendBufferSize != null) {
				socket.setSendBufferSize(sendBufferSize);
			}

			if (trafficClass != null) {
				socket.setTrafficClass(trafficClass);
			}

		} else {
			// Reduced path taken while the ready flag is cleared
			if (receiveBufferSize != null) {
				socket.setTrafficClass(trafficClass);
			}
		}

		// The timeout sits outside the branch, so both paths apply it.
		if (soTimeout != null) {
			socket.setSoTimeout((int) soTimeout.toMillis());
		}

		return socket;
	}

	@Override
	public String toString() {
		// The state is captured before the string is built, so the inversion below is based on the
		// flag's value when the call began.
		boolean wasReady = isReady();

		// Labels from ls alternate with the field values, and null fields print as "null".
		String toString = ls[4] + reuseAddress + ls[6] + receiveBufferSize + ls[0] + sendBufferSize + ls[7] + trafficClass + ls[5] + tcpNoDelay + ls[2] + keepAlive + ls[3] + soLinger + ls[1] + soTimeout + '}';
		// When Message.getStateTag() returns null, printing flips the shared ready flag.
		if (Message.getStateTag() == null) {
			setReady(!wasReady);
		}

		return toString;
	}

	/**
	 * Holds eight label strings, filled once in the static initializer.
	 */
	private static final String[] ls;

	static {
		// Sets the ready flag, then fills ls in two passes over data. Each segment has every char
		// XORed with key ^ mask, where mask cycles through seven values by index mod 7. The result
		// is interned and stored, and the char that follows a segment gives the next segment's
		// length. The second pass resets the position and changes the length and key, then ends
		// the loop.
		String[] strings = new String[8];
		int count = 0;
		setReady(true);
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = 17;
		int pos = -1;
		int key = 2;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 76;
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
			dataLength = ""
					.length();
			chunkLength = 20;
			pos = -1;
			key = 98;
			lastPart = true;
		}
		ls = strings;
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static SocketException unwrap(SocketException e) {
		return e;
	}
}

/*
 * Runs a connection over a socket: it swaps version lines, negotiates algorithms and keys, and
 * sends and receives packets through a reader and writer that start with no cipher or MAC. A
 * ConnectionState filters incoming packets and becomes an EstablishedState once keys are
 * exchanged, and the first exchange hash fixes the session id. Subclasses supply negotiation, key
 * exchange and key installation. Exchanges take the input lock and then the output lock, and send
 * and receive take those same monitors, which Java lets a thread re-enter.
 */
package com.elrorio.inet;

import com.elrorio.inet.service.ServiceInfo;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

public abstract class ProtocolConnection {
	/**
	 * Applied only while the version lines are exchanged; it stays 0 unless a subclass sets it,
	 * and a socket timeout of 0 means wait indefinitely.
	 */
	protected int readTimeout;
	protected ProtocolLine remoteVersion;
	protected final ProtocolLine localVersion;
	protected final Socket socket;
	/**
	 * Set once from the first exchange hash and kept across renegotiations; volatile so
	 * getSessionId sees it from other threads.
	 */
	protected volatile byte[] sessionId;
	protected ConnectionState state;
	protected final BinaryMessageReader inputChannel;
	protected final MessageWriter outputChannel;
	protected final ProtocolLogger listener;
	/**
	 * Set before the streams are closed, so later calls to disconnect or the error handlers return
	 * early.
	 */
	protected volatile boolean closed;
	protected final SshAlgorithmRegistry algorithms;
	protected AlgorithmNegotiationResult negotiatedParams;
	protected ServiceInfo serviceInfo;
    /**
     * Each caches a class loaded by name in registerMessageClasses, so each lookup runs only while
     * its field is null.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;

	protected ProtocolConnection(Socket socket, LoggerConfig config) throws IOException {
		// The state is built before the other fields are assigned, so its constructor receives a
		// partly initialised connection.
		state = new ConnectionState(this);
		closed = false;
		Assert.notNull(socket);
		Assert.notNull(config);
		algorithms = config.getSink();
		localVersion = config.createSettings();
		this.socket = socket;
		listener = config.createWriter();
		// Both channels begin with a pass-through transform, a NullCipher that leaves bytes
		// unchanged and a NullMac, so traffic at this stage is unencrypted.
		inputChannel = new BinaryMessageReader(this.socket.getInputStream(), new PassThroughTransform(), new NullCipher(), new NullMac());
		// Whether incoming MACs are checked follows config.isTimestamps().
		inputChannel.setCheckMac(config.isTimestamps());
		// This must come after inputChannel exists, since registration goes to it; an override
		// runs here before subclass constructors finish.
		registerMessageClasses();
		outputChannel = new MessageWriter(this.socket.getOutputStream(), new PassThroughTransform(), new NullCipher(), new NullMac());
		serviceInfo = config.getHandler();
	}

	protected void registerMessageClasses() {
		// Each line maps a numeric message id to the class named by one table entry, so changing
		// an index changes which class parses that id.
		registerMessageClass(1, cachedClass1 == null ? (cachedClass1 = loadClass(strings[9])) : cachedClass1);
		registerMessageClass(4, cachedClass2 == null ? (cachedClass2 = loadClass(strings[4])) : cachedClass2);
		registerMessageClass(2, cachedClass3 == null ? (cachedClass3 = loadClass(strings[6])) : cachedClass3);
		registerMessageClass(3, cachedClass4 == null ? (cachedClass4 = loadClass(strings[5])) : cachedClass4);
		registerMessageClass(20, cachedClass5 == null ? (cachedClass5 = loadClass(strings[8])) : cachedClass5);
		registerMessageClass(21, cachedClass6 == null ? (cachedClass6 = loadClass(strings[7])) : cachedClass6);
		registerMessageClass(6, cachedClass7 == null ? (cachedClass7 = loadClass(strings[2])) : cachedClass7);
		registerMessageClass(5, cachedClass8 == null ? (cachedClass8 = loadClass(strings[3])) : cachedClass8);
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Starts a key exchange from this side: it sends a fresh config, expects the peer's config as
	 * the next unfiltered packet, then runs performExchange with its own config and the peer's.
	 */
	public void renegotiate() throws IOException {
		AlgorithmConfig kex = algorithms.createAlgorithmConfig();
		synchronized(inputChannel) {
			synchronized(outputChannel) {
				// A fresh ConnectionState replaces the current one before anything is sent.
				state = new ConnectionState(this);
				send(kex);
				Packet message = receive();
				checkKexMessage(message);
				performExchange(kex, (AlgorithmConfig) message);
			}
		}
	}

	/**
	 * Here kex is the peer's config, already received, so only this side's config is sent before
	 * the exchange runs.
	 */
	protected void initiateExchange(AlgorithmConfig kex) throws IOException {
		AlgorithmConfig context = algorithms.createAlgorithmConfig();
		synchronized(inputChannel) {
			synchronized(outputChannel) {
				state = new ConnectionState(this);
				send(context);
				performExchange(context, kex);
			}
		}
	}

	protected void performExchange(AlgorithmConfig kex, AlgorithmConfig context) throws IOException {
		try {
			// The order is fixed: negotiate, build the exchange result, send EmptyMessage, wait
			// for the peer's EmptyMessage, sendKeys, receiveKeys, and only then switch to
			// EstablishedState.
			listener.logStop();
			negotiatedParams = negotiate(kex, context);
			listener.logCommand(negotiatedParams);
			KeyExchangeResult config = createKeyExchange();
			// the first exchange hash becomes the session id for the connection's lifetime
			if (sessionId == null)
				sessionId = config.getExchangeHash();
			// Later exchanges reuse the stored id instead of their own hash.
			config.setSessionId(sessionId);
			send(new EmptyMessage());
			Packet message = receive();
			checkServiceMessage(message);
			sendKeys(config);
			receiveKeys(config);
			state = new EstablishedState(this);
			listener.logDivider();
		} catch(IOException error) {
			// Any IOException sends a disconnect with reason code 3, closes the connection and is
			// rethrown.
			handleIoError(error, 3);
			throw error;
		}
	}

	protected abstract AlgorithmNegotiationResult negotiate(AlgorithmConfig kex, AlgorithmConfig context) throws WrappedIOException;

	protected abstract KeyExchangeResult createKeyExchange() throws IOException;

	protected abstract void sendKeys(KeyExchangeResult result) throws WrappedIOException;

	protected abstract void receiveKeys(KeyExchangeResult result) throws WrappedIOException;

	protected Cipher createEncryptionCipher(KeyExchangeResult result, int type) throws WrappedIOException {
		// Key and IV lengths come from the registry for the negotiated name, are derived from the
		// exchange result, then passed with type to createCipher.
		String name = negotiatedParams.getEncryptionClientToServer();
		byte[] key = result.deriveEncryptionKey(algorithms.getCipherKeySize(name));
		byte[] iv = result.deriveEncryptionIv(algorithms.getCipherBlockSize(name));
		return algorithms.createCipher(name, key, iv, type);
	}

	protected Cipher createDecryptionCipher(KeyExchangeResult result, int type) throws WrappedIOException {
		// Mirrors createEncryptionCipher but derives the decryption key and IV, using the same
		// negotiated name entry.
		String name = negotiatedParams.getEncryptionClientToServer();
		byte[] key = result.deriveDecryptionKey(algorithms.getCipherKeySize(name));
		byte[] iv = result.deriveDecryptionIv(algorithms.getCipherBlockSize(name));
		return algorithms.createCipher(name, key, iv, type);
	}

	protected Mac createEncryptionMac(KeyExchangeResult result) throws WrappedIOException {
		String name = negotiatedParams.getMacClientToServer();
		// The MAC key length is the registry's MAC length for the negotiated name.
		byte[] password = result.deriveEncryptionMacKey(algorithms.getMacLength(name));
		return algorithms.createMac(name, password);
	}

	protected Mac createDecryptionMac(KeyExchangeResult result) throws WrappedIOException {
		String name = negotiatedParams.getMacClientToServer();
		byte[] password = result.deriveDecryptionMacKey(algorithms.getMacLength(name));
		return algorithms.createMac(name, password);
	}

	public void disconnect() {
		// Returns at once if already closed, otherwise marks closed and then closes the reader,
		// writer and socket in that order; one failure skips the remaining closes, but logClosed
		// still runs from finally.
		if (isClosed())
			return;
		closed = true;
		try {
			inputChannel.close();
			outputChannel.close();
			socket.close();
		} catch(Exception error) {
			return;
		} finally {
			listener.logClosed();
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void send(Packet message) throws IOException {
		try {
			// Writing and logging share the output lock, so packets from different threads do not
			// interleave; on failure the connection closes through handleError and the exception
			// is rethrown.
			synchronized(outputChannel) {
				outputChannel.write(message);
				listener.logResponse(message);
			}
		} catch(IOException error) {
			handleError(error);
			throw error;
		}
	}

	public Packet receive() throws IOException {
		try {
			Packet message = null;
			synchronized(inputChannel) {
				// messages handled by the current state are skipped
				for (;;) {
					// Returns null when the reader yields null, otherwise the first packet that
					// state.handle does not consume; consumed packets are logged and then skipped.
					message = inputChannel.read();
					if (message == null)
						return null;
					listener.logIncoming(message);
					if (!state.handle(message))
						return message;
				}
			}
		} catch(CompressionException error) {
			// Compression and MAC failures send disconnect codes 6 and 5 before closing, while
			// other IO errors close without sending anything.
			handleIoError(error, 6);
			throw error;
		} catch(MacException error) {
			handleIoError(error, 5);
			throw error;
		} catch(IOException error) {
			handleError(error);
			throw error;
		}
	}

	protected void checkKexMessage(Packet message) throws WrappedIOException {
		if (message instanceof AlgorithmConfig)
			return;
		else
			throw new WrappedIOException(strings[1] + message);
	}

	public byte[] getSessionId() {
		return sessionId;
	}

	public long getBytesSent() {
		return outputChannel.getByteCount();
	}

	public long getBytesReceived() {
		return inputChannel.getByteCount();
	}

	public AlgorithmNegotiationResult getParams() {
		return negotiatedParams;
	}

	public abstract ProtocolLine getLocalIdentity();

	public abstract ProtocolLine getRemoteIdentity();

	protected void exchangeVersions() throws IOException {
		try {
			// Sends this side's line before reading the peer's, under readTimeout; the old timeout
			// is put back only on success, because a failure closes the connection.
			int timeout = socket.getSoTimeout();
			socket.setSoTimeout(readTimeout);
			localVersion.write(socket.getOutputStream());
			listener.logSent(localVersion);
			remoteVersion = ProtocolLine.read(socket.getInputStream());
			socket.setSoTimeout(timeout);
		} catch(IOException error) {
			handleError(error);
			throw error;
		}
		listener.logReceived(remoteVersion);
		validateVersion();
	}

	protected void validateVersion() throws IOException {
		if (!localVersion.isCompatibleWith(remoteVersion)) {
			String msg = strings[0] + localVersion.getNumber() + "" + remoteVersion.getNumber();
			WrappedIOException error = new WrappedIOException(msg);
			// An incompatible version sends disconnect code 8 with the message, closes the
			// connection, then throws.
			handleIoError(error, 8);
			throw error;
		}
	}

	protected void checkServiceMessage(Packet message) throws WrappedIOException {
		if (message instanceof EmptyMessage)
			return;
		else
			throw new WrappedIOException(strings[1] + message);
	}

	protected void handleError(Exception error) {
		// Does nothing once closed; otherwise logs the message and disconnects, so an error after
		// close is silent.
		if (isClosed())
			return;
		listener.error(error.getMessage());
		disconnect();
	}

	// sends a disconnect message with the given reason code, then closes the connection
	protected void handleIoError(IOException error, int disconnectCode) throws IOException {
		// If send fails it has already closed the connection through its own handleError, so the
		// finally call returns early; either way the connection ends closed.
		if (isClosed())
			return;
		try {
			send(new ReasonPacket(disconnectCode, error.getMessage(), ""));
		} catch(Exception ignored) {
			return;
		} finally {
			handleError(error);
		}
	}

	public ServiceInfo getInfo() {
		return serviceInfo;
	}

	public void registerMessageClass(int id, Class messageClass) {
		// Registration lives in the input reader, so it affects only how incoming packets are
		// parsed.
		inputChannel.registerClass(id, messageClass);
	}

	public void removeMessageClass(int id) {
		inputChannel.unregisterClass(id);
	}

	public boolean hasMessageClass(int id) {
		return inputChannel.isRegistered(id);
	}

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

	private static final String strings[] = {
		decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor("")), decryptString(toCharArrayXor(""))
	};

    /**
     * Only a one-character input is altered, XORed with the value decryptString uses at every
     * fifth position.
     */
    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 35; /*#*/};
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 70; /*F*/ break;
                case 1: str[i] ^= 62; /*>*/ break;
                case 2: str[i] ^= 66; /*B*/ break;
                case 3: str[i] ^= 30; break;
                default: str[i] ^= 35; /*#*/
            }
        }
        return new String(str).intern();
    }
}

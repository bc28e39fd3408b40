package com.elrorio.inet;

import com.elrorio.inet.keys.PeerInfo;

import com.elrorio.inet.serial.PacketWriter;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

/**
 * An abstract secure connection over a socket that implements
 * most of its functionality.
 */
public abstract class SecureConnection {

  // -- Variables ---------------------------------------------------------------

	protected final Socket socket;
  protected final PacketReader reader;
  protected final PacketWriter writer;
  protected final Event2 localHeader;
  protected Event2 remoteHeader;
  protected AlgorithmNegotiation cipherSuite;
  protected final CipherProvider cryptoProvider;
  protected volatile byte[] sessionId;
	protected final ProtocolLogger events;
  protected PeerInfo peerInfo;
  protected volatile boolean closed = false;
  protected HandshakeState state;
  protected int soTimeout;

  // -- Construction ------------------------------------------------------------

  /**
	 * Creates the connection over the given socket using the given settings.
	 */
	protected SecureConnection(Socket socket, ConnectionSettings settings) throws IOException {
    this.state = new HandshakeState(this);
    Assert.notNull(socket);
    Assert.notNull(settings);

    this.cryptoProvider = settings.getFormatter();
    this.localHeader = settings.createFormat();
    this.socket = socket;
    this.events = settings.createLogger();

    this.reader = new PacketReader(
      this.socket.getInputStream(), 
      new NullCodec(), 
      new NullCipher(), 
      new NullMac()
    );
    this.reader.setVerifying(settings.isVerbose());
    this.initMessageClasses();
    this.writer = new PacketWriter(
      this.socket.getOutputStream(),
      new NullCodec(),
      new NullCipher(),
      new NullMac()
    );
    this.peerInfo = settings.getHandler();
  }

  protected void initMessageClasses() {
    this.registerMessageClass (1, cipherClass == null ? (cipherClass = loadClass (strings[1])) : cipherClass);
    this.registerMessageClass (4, digestClass == null ? (digestClass = loadClass (strings[3])) : digestClass);
    this.registerMessageClass (2, keyClass == null ? (keyClass = loadClass (strings[7])) : keyClass);
    this.registerMessageClass (3, macClass == null ? (macClass = loadClass (strings[4])) : macClass);
    this.registerMessageClass (20, inputClass == null ? (inputClass = loadClass (strings[2])) : inputClass);
    this.registerMessageClass (21, hashClass == null ? (hashClass = loadClass (strings[0])) : hashClass);
    this.registerMessageClass (6, streamClass == null ? (streamClass = loadClass (strings[6])) : streamClass);
    this.registerMessageClass (5, socketClass == null ? (socketClass = loadClass (strings[5])) : socketClass);
  }
    
	// -- Connection Commands -----------------------------------------------------

	/**
	 * Returns the connection <code>Socket</code>.
	 */
	public Socket getSocket() {
		return this.socket;
	}

	/**
	 * Resets this connection to use a new cipher suite.
	 */
	public void renegotiate() throws IOException {
		KexInitMessage init = cryptoProvider.createAlgorithmProposal();

		synchronized (reader) {
			synchronized (writer) {
        this.state = new HandshakeState(this);
				this.send(init);
				BaseMessage resp = this.receive();

				checkKexInit(resp);
				this.performHandshake(init, (KexInitMessage) resp);
			}
		}
	}

  /**
	 * Sends a local kex init message and then performs the handshake
	 * against the given remote kex init message.
   * 
	 * @param kexMessage the kex init message received from the remote host
	 */
  protected void sendInit (KexInitMessage kexMessage) throws IOException
  {    
    KexInitMessage local = cryptoProvider.createAlgorithmProposal();

    synchronized (reader) {
      synchronized (writer) {
        this.state = new HandshakeState(this);
        this.send(local);
        this.performHandshake(local, kexMessage);
      }
    }
  }    

	/**
	 * Negotiates the cipher suite, performs the key exchange and
	 * switches this connection to the new keys.
	 * 
	 * @param local the local kex init message
	 * @param remote the remote kex init message
	 */
	protected void performHandshake (KexInitMessage local, KexInitMessage remote) throws IOException
  {
    try
    {
      this.events.logFooter();

      this.cipherSuite = this.negotiate (local, remote);
      this.events.logDetails (this.cipherSuite);
      KexResult exchange = this.createKeyExchange();

      // The first exchange hash becomes the session id for the whole connection.
      if (this.sessionId == null) {
        this.sessionId = exchange.getExchangeHash();
      }
      exchange.setSessionId (this.sessionId);

      this.send (new NoneAuthMessage());
      this.checkNoneAuth (this.receive());

      this.initWriteKeys (exchange);
      this.initReadKeys (exchange);          

      this.state = new SecureState(this);
      this.events.logShutdown();
    }
    catch (IOException e) {
      this.handleIoError (e, 0x3);
      throw e;
    }
    return;
	}

  protected abstract AlgorithmNegotiation negotiate (KexInitMessage local, KexInitMessage remote)
    throws CipherException;

  protected abstract KexResult createKeyExchange() throws IOException;

  protected abstract void initWriteKeys (KexResult result) 
    throws CipherException;

  protected abstract void initReadKeys (KexResult result) 
    throws CipherException;

  /**
   * Creates the cipher used for client to server encryption.
   */
  protected Cipher createClientServerCipher (KexResult result, int mode)
    throws CipherException
  {
    String cipher = this.cipherSuite.getClientServerEncryption();
    byte[] key = result.getClientServerKey (this.cryptoProvider.getEncryptionKeyLength (cipher));
    byte[] iv = result.getClientServerIv (this.cryptoProvider.getEncryptionIvLength (cipher));

    return this.cryptoProvider.createEncryption (cipher, key, iv, mode);
  }

  /**
   * Creates the cipher used for server to client encryption.
   */
  protected Cipher createServerClientCipher (KexResult result, int mode)
    throws CipherException
  {
    String cipher = this.cipherSuite.getClientServerEncryption();
    byte[] key = result.getServerClientKey (this.cryptoProvider.getEncryptionKeyLength (cipher));
    byte[] iv = result.getServerClientIv (this.cryptoProvider.getEncryptionIvLength (cipher));

    return this.cryptoProvider.createEncryption (cipher, key, iv, mode);
  }

  /**
   * Creates the mac to be used from the client to the server as negotiated
   * in the given key exchange result.
   */
  protected Mac createClientServerMac (KexResult result) 
    throws CipherException
  {
    String mac = this.cipherSuite.getClientServerMac();

    return cryptoProvider.createMac (
      mac, result.getClientServerMacKey (this.cryptoProvider.getMacLength (mac)));
  }

  /**
   * Creates the mac to be used from the server to the client as negotiated
   * in the given key exchange result.
   */
  protected Mac createServerClientMac (KexResult result) 
    throws CipherException
  {
    String mac = this.cipherSuite.getClientServerMac();

    return cryptoProvider.createMac (
      mac, result.getServerClientMacKey (this.cryptoProvider.getMacLength (mac)));
  }

	/**
	 * Closes this connection (the sockets).
	 * Shuts down the pipes before closing the socket.
	 */
	public void close() {
		if (this.isClosed()) {
			return;
		}
    this.closed = true;

  try
		{
      this.reader.close();
      this.writer.close();
			this.socket.close();
		}
		catch (Exception e) {
		}
    finally
    {
		  this.events.logBanner();
    }
	}

	/**
	 * Returns true if this connection is closed.
	 */
	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * Sends the message to the remote host.
	 */
	public void send(BaseMessage msg) throws IOException {
		try {
			synchronized (this.writer) {
				this.writer.write(msg);
        this.events.logStatus (msg);
			}
		}
		catch (IOException e) {
			this.handleError(e);
			throw e;
		}
	}

	/**
	 * Receives and returns a message from the remote host, or
	 * <code>null</code> when no more messages are available.
	 */
	public BaseMessage receive() throws IOException {
		try {
			BaseMessage msg = null;
			synchronized (this.reader) {
				while ((msg = this.reader.readMessage()) != null) {
          this.events.logNotice (msg);
					if (! this.state.handleMessage(msg)) {
						return msg;
					}
				}
			}
			return null;
		}
		catch (PacketException e) {
			this.handleIoError(e, 0x6);
			throw e;
		}
		catch (MessageException e) {
			this.handleIoError(e, 0x5);
			throw e;
		}
		catch (IOException e) {
			this.handleError(e);
			throw e;
		}
	}

	/**
	 * Tests the given message for kex init RFC compliance.
	 */
  protected void checkKexInit (BaseMessage msg) throws CipherException {
    if (msg instanceof KexInitMessage) {
      return;
    }
    throw new CipherException(strings[8] + msg);
  }

  public byte[] getSessionId() {
    return this.sessionId;
  }

  public long getBytesWritten() {
    return this.writer.getByteCount();
  }

  public long getBytesRead() {
    return this.reader.getByteCount();
  }

  public AlgorithmNegotiation getCipherSuite() {
    return this.cipherSuite;
  }

  public void registerMessageClass (int Id, Class clazz)
  {
    this.reader.registerType (Id, clazz);
  }

  public void unregisterMessageClass (int Id)
  {
    this.reader.unregisterType (Id);
  }

  public boolean isMessageClassRegistered (int Id)
  {
    return this.reader.isRegistered (Id);
  }

  public abstract Event2 createLocalHeader();

  public abstract Event2 createRemoteHeader();

	/**
	 * Exchanges the version information preceding the RFC handshake.
	 */
	protected void exchangeHeaders() throws IOException {
    int timeout = 0;
		try {		
      timeout = this.socket.getSoTimeout();
      this.socket.setSoTimeout (this.soTimeout);

			this.localHeader.write(this.socket.getOutputStream());
      this.events.logEvent (this.localHeader);
			this.remoteHeader = Event2.read (this.socket.getInputStream());

      this.socket.setSoTimeout (timeout);
		}
		catch (IOException e) {
			this.handleError(e);
			throw e;
		}
    this.events.logRecord (this.remoteHeader);
    this.validateRemoteHeader();
	}

  protected void validateRemoteHeader()
    throws IOException
  {
    if (this.localHeader.isCompatible (this.remoteHeader))
    {
      return;
    }
    String msg = strings[9] + this.localHeader.getText() +
      "" + this.remoteHeader.getText();
    CipherException ce = new CipherException (msg);

    this.handleIoError (ce, 0x8);
    throw ce;
  }

	/**
	 * Tests the given message for none auth RFC compliance.
	 */
	protected void checkNoneAuth(BaseMessage msg) throws CipherException {
		if ( msg instanceof NoneAuthMessage) {
			return;
		}
    throw new CipherException(strings[8] + msg);
	}

	/**
	 * Logs the error and closes this connection.
	 */
	protected void handleError(Exception ex) {
		if (this.isClosed()) {
			return;
		}
		this.events.error (ex.getMessage());
		this.close();
	}

	/**
	 * Sends a reason message when an io error occurs and then
	 * closes this connection.
	 * 
	 * @param id the reason code.
	 */
	protected void handleIoError(IOException ex, int id) throws IOException {
		if (this.isClosed()) {
			return;
		}
		try {
			this.send(new ReasonMessage(id, ex.getMessage(), ""));
		}
		catch (Exception e) {
		}
		finally {
			this.handleError(ex);
		}
	}

	public PeerInfo getPeerInfo()
	{
		return this.peerInfo;
	}
  
  static Class cipherClass;
  static Class digestClass;
  static Class keyClass;
  static Class macClass;
  static Class inputClass;
  static Class hashClass;
  static Class streamClass;
  static Class socketClass;

  static Class loadClass (String str)
  {
    try {
      try
      {
        return Class.forName (str);
      }
      catch (ClassNotFoundException e)
      {
        NoClassDefFoundError ee = new NoClassDefFoundError();
        ee.initCause(e);
        throw ee;
      }
    } catch (Throwable temp) {
      throw rethrowUnchecked(temp);
    }
  }
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T
{
throw (T)exception;
}

  private static final String[] strings = {
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer("")),
    SecureConnection.decodeString(SecureConnection.toCharBuffer(""))};
private static char[] toCharBuffer(String secret) {
	char[] c = secret.toCharArray();
	if (c.length == 1) c[0] ^= 41;
	return c;
}
private static String decodeString(char[] secret) {
					for(int i = 0, len = secret.length;i<len;i++) {
								switch(i % 5) {
									case 0: secret[i] ^= 7; break;
									case 1: secret[i] ^= 53; break;
									case 2: secret[i] ^= 92; break;
									case 3: secret[i] ^= 16; break;
									default: secret[i] ^= 41;
								}
					}
	return new String(secret).intern();
}
}

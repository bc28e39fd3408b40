/*
 * Runs a two-round public-key authentication over the channel. The first message offers the
 * connection's public key with a false flag, and the reply must be a PublicKeyInfo. The second
 * message repeats the key with a true flag and adds a signature, made with the private key, over
 * the session id and the request fields. onStart registers message number 60 before execute runs.
 * Every string sent is encoded with the charset set in the static block.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class KeyExchangeClient
  extends AbstractTransferTask
{
	public static final String identifier;
	private static final String charset;
	static Class cachedClass;
	private static final String[] strings;

  public KeyExchangeClient() {}
  
  /**
   * Used by clone; copying of state is left to the base-class constructor.
   */
  public KeyExchangeClient(KeyExchangeClient other)
  {
    super(other);
  }
  
  public Object clone()
  {
    return new KeyExchangeClient(this);
  }
  
  protected void onStart()
  {
    super.onStart();
    // Registers message number 60 against the lazily loaded class before execute sends anything.
    this.channel.register(60, cachedClass == null ? (cachedClass = loadClass(strings[0])) : cachedClass);
  }
  
  protected void execute()
    throws Exception
  {
    // The order is fixed: the key offer is sent and its reply checked before the signed message is
    // built. A reply that is not a PublicKeyInfo throws here and the signed message is never sent.
    final Packet reply = buildFirstMessage();
    this.channel.send(reply);
    checkReply(readResponse());
    final Packet response = buildSecondMessage();
    this.channel.send(response);
    checkResponse(readResponse());
  }
  
  private Packet buildFirstMessage()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The false flag marks the unsigned offer; buildSecondMessage writes true in the same
    // position.
    BooleanWrapper.FALSE.write(out);
    final AbstractKeyCodec codec = createSigner();
    BytesCodec2.writeBytes(codec.getAlgorithmName().getBytes(charset), out);
    BytesCodec2.writeBytes(codec.encodePublicKey(this.connection.getKeyPair().getPublic()), out);
    return new AuthPacket(this.connection.getUserName(), this.remoteName, identifier, out.toByteArray());
  }
  
  private Packet buildSecondMessage()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BooleanWrapper.TRUE.write(out);
    final AbstractKeyCodec codec = createSigner();
    BytesCodec2.writeBytes(codec.getAlgorithmName().getBytes(charset), out);
    BytesCodec2.writeBytes(codec.encodePublicKey(this.connection.getKeyPair().getPublic()), out);
    // The signature goes last, after the same algorithm name and key bytes as in the first
    // message.
    BytesCodec2.writeBytes(buildSignedPayload(), out);
    return new AuthPacket(this.connection.getUserName(), this.remoteName, identifier, out.toByteArray());
  }
  
  private AbstractKeyCodec createSigner()
    throws WrappedIOException
  {
    // Each call builds a fresh codec chosen by the public key's own algorithm name, so the name
    // and the key encoding always agree with the key pair.
    return new SshAlgorithmRegistry().createAliased(this.connection.getKeyPair().getPublic().getAlgorithm());
  }
  
  // Builds the data covered by the signature and signs it with the private key
  private byte[] buildSignedPayload()
    throws IOException
  {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    // This field order is what the signature covers: session id, the byte 50, user name, remote
    // name, identifier, a true flag, algorithm name and then the public key. Changing any value or
    // the order changes the signed bytes.
    BytesCodec2.writeBytes(this.channel.getSessionId(), payload);
    UnsignedByte.writeUnsigned(50, payload);
    BytesCodec2.writeBytes(this.connection.getUserName().getBytes(charset), payload);
    BytesCodec2.writeBytes(this.remoteName.getBytes(charset), payload);
    BytesCodec2.writeBytes(identifier.getBytes(charset), payload);
    BooleanWrapper.writeBoolean(true, payload);
    final AbstractKeyCodec codec = createSigner();
    BytesCodec2.writeBytes(codec.getAlgorithmName().getBytes(charset), payload);
    BytesCodec2.writeBytes(codec.encodePublicKey(this.connection.getKeyPair().getPublic()), payload);
    // Only the signature leaves this method; the payload it covers is not sent.
    return codec.sign(payload.toByteArray(), this.connection.getKeyPair().getPrivate());
  }
  
  private void checkReply(Packet reply)
    throws MissingPromptException
  {
    // A null reply also fails this test, because instanceof is false for null, and its text then
    // shows as null.
    if ((reply instanceof PublicKeyInfo)) {
      return;
    }
    throw new MissingPromptException(new StringBuffer().append(strings[1]).append(reply).toString());
  }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {throw (Error) new NoClassDefFoundError().initCause(e);}
	}
	private static char[] prepare(String x) {
		char[] c = x.toCharArray();
		if (c.length == 1) c[0] ^= 47;
		return c;
	}
	// XOR-unmasks an entry of the string table
	private static String decode(char[] c) {
		for (int i = 0, j; (j = c.length) > i; i++) {
			c[i] ^= (char) (i % 5 == 0 ? 28 : i % 5 == 1 ? 101 : i % 5 == 2 ? 91 : i % 5 == 3 ? 18 : 47);
		}
		return new String(c).intern();
	}
	static {
		// Both identifier and charset must be set here before any message is built, because every
		// getBytes call and every AuthPacket uses them.
		identifier = decode(prepare(""));
		charset = decode(prepare(""));
		strings = new String[] {
			decode(prepare("")),
			decode(prepare(""))
		};
	}
}

package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class AbstractDhKeyExchange extends OptionContext implements ContextHandler
{
  protected static final String algorithm = decodeString(prepareKey(""));
  private static final String loggerName = decodeString(prepareKey(""));

  public final static BigInteger TWO = BigInteger.valueOf(2L);
  public final static BigInteger prime =
    new BigInteger (decodeString(prepareKey("")), 16);

  protected final BigInteger generator;
  protected final BigInteger modulus;
  protected final Logger logger;
  protected final String provider;

  protected static final ProtocolCodecType[] supportedAlgorithms = {
    new BytesMessageCodec(),
    new TripleBlobCodec()
  };


  protected AbstractDhKeyExchange(BigInteger generator, BigInteger modulus, String provider)
  {
    Assert.notNull (generator);
    this.generator = generator;
    Assert.notNull (modulus);
    this.modulus = modulus;
    this.provider = provider;
    this.logger = Logger.getLogger (loggerName);
  }

  /**
   * Registers the supported options for the session and accepts it.
   */
  public boolean handle(Session session) {
    this.registerOptions(session, supportedAlgorithms);
    this.afterAccept(session);
    return true;
  }

  /**
   * Called after the options are registered for a session.
   * Subclasses may override this method to do further configuration.
   *
   * @param session the accepted <code>Session</code>.
   */
  protected void afterAccept(Session session) {
  }

  protected KeyPair generateKeyPair ()
  {
    try {
      KeyPairGenerator gen = (this.provider != null ? KeyPairGenerator.getInstance (algorithm, this.provider) : KeyPairGenerator.getInstance (algorithm));

      gen.initialize (new DHParameterSpec (this.modulus, this.generator));
      // Only accept a public value in the range (1, modulus).
      while (true)
      {
        KeyPair pair = gen.genKeyPair();
        BigInteger x = ((DHPublicKey)pair.getPublic()).getY();

        if ((x.compareTo (BigInteger.ONE) > 0) && (x.compareTo (this.modulus) < 0))
        {
          return pair;
        }
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException (e);
    }
  }

  protected byte[] computeSharedSecret (BigInteger keyPair, BigInteger pub)
  {
    byte[] bytes = pub.modPow (keyPair, this.modulus).toByteArray();
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    try
    {
      BytesCodec2.write (bytes, out);
      return out.toByteArray();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** A key pair of the group (p, g); its public value lies in (1, p). */
  protected KeyPair generateKeyPair(BigInteger p, BigInteger g)
  {
    try {
      KeyPairGenerator gen = (this.provider != null ? KeyPairGenerator.getInstance (algorithm, this.provider) : KeyPairGenerator.getInstance (algorithm));
      gen.initialize (new DHParameterSpec (p, g));
      while (true)
      {
        KeyPair pair = gen.genKeyPair();
        BigInteger y = ((DHPublicKey)pair.getPublic()).getY();
        if ((y.compareTo (BigInteger.ONE) > 0) && (y.compareTo (p) < 0))
        {
          return pair;
        }
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException (e);
    }
  }

  /** The shared secret y^x mod p, encoded as an SSH mpint. */
  protected byte[] computeSharedSecret (BigInteger x, BigInteger y, BigInteger p)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      BytesCodec2.write (y.modPow (x, p).toByteArray(), out);
      return out.toByteArray();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** True when the peer's public value e lies in (1, p - 1). */
  protected static boolean isValidPublicValue(BigInteger e, BigInteger p)
  {
    return e.compareTo(BigInteger.ONE) > 0 && e.compareTo(p.subtract(BigInteger.ONE)) < 0;
  }

  /**
   * Starts the exchange hash input common to the DH key exchanges (RFC 4253 section 8):
   * V_C, V_S, I_C, I_S, K_S.
   */
  protected ByteArrayOutputStream startExchangeHash(Session session, byte[] hostKey) throws java.io.IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BytesCodec2.writeString(BaseOptions.getHandler(session).toString(), IDENTIFICATION_CHARSET, out);
    BytesCodec2.writeString(BaseOptions.getListener(session).toString(), IDENTIFICATION_CHARSET, out);
    BytesCodec2.write(SessionOptions.getSecondBytes(session), out);
    BytesCodec2.write(SessionOptions.getFirstBytes(session), out);
    BytesCodec2.write(hostKey, out);
    return out;
  }

  /**
   * Answers the client's public value e on behalf of the server: signs the exchange hash with the
   * host key, sends the reply built by {@link #createReply} and hands the keys to the transport
   * (ResumeEvent). groupData is the part of the hash input between K_S and e (empty for fixed groups).
   */
  protected void answer(Session session, BigInteger e, BigInteger p, BigInteger g, byte[] groupData) throws Exception
  {
    KeyPair pair = generateKeyPair(p, g);
    BigInteger f = ((DHPublicKey) pair.getPublic()).getY();
    BigInteger x = ((javax.crypto.interfaces.DHPrivateKey) pair.getPrivate()).getX();
    byte[] secret = computeSharedSecret(x, e, p);
    KeyPair hostKeyPair = new KeyPairTarget(session).fire().getKeyPair();
    if (hostKeyPair == null)
      throw new IllegalStateException("no host key");
    byte[] hostKey = new PublicKeyEncodeEvent(session, hostKeyPair.getPublic()).fire().getEncoded();
    if (hostKey == null)
      throw new IllegalStateException("host key not encodable");
    ByteArrayOutputStream hashInput = startExchangeHash(session, hostKey);
    hashInput.write(groupData);
    BytesCodec2.write(e.toByteArray(), hashInput);
    BytesCodec2.write(f.toByteArray(), hashInput);
    hashInput.write(secret);
    MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
    byte[] exchangeHash = digest.digest(hashInput.toByteArray());
    byte[] signature = new SignEvent(session, hostKeyPair.getPrivate(), exchangeHash).fire().getSignature();
    if (signature == null)
      throw new IllegalStateException("host key cannot sign");
    createReply(session, hostKey, f.toByteArray(), signature).send();
    new ResumeEvent(session, exchangeHash, secret, MessageDigest.getInstance(HASH_ALGORITHM)).fire();
  }

  /** The reply message carrying K_S, f and the signature of H. */
  protected com.elrorio.inet.command.Command createReply(Session session, byte[] hostKey, byte[] f, byte[] signature)
  {
    return new KeyExchangeReply(session, hostKey, f, signature);
  }

  /** The hash of the "-sha1" DH key exchanges (RFC 4253, RFC 4419). */
  protected static final String HASH_ALGORITHM = "SHA-1";
  private static final String IDENTIFICATION_CHARSET = "ISO-8859-1";

private static char[] prepareKey(String key) {
	char[] chars = key.toCharArray();
	if (chars.length == 1) chars[0] ^= 93;
	return chars;
}
private static String decodeString(char[] key) {
					for (int i = 0, len = key.length; i < len; i++) {
								switch(i % 5) {
									case 0: key[i] ^= 6; break;
									case 1: key[i] ^= 95; break;
									case 2: key[i] ^= 58; break;
									case 3: key[i] ^= 40; break;
									default: key[i] ^= 93;
								}
					}
	return new String(key).intern();
}
}

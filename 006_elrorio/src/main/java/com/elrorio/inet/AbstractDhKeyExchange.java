package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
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
      BigIntegerCodec.write (bytes, out);
      return out.toByteArray();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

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

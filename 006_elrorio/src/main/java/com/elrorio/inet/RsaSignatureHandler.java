/*
 * Handles RSA public key encoding and decoding and RSA signing and verifying as session event
 * handlers. handle binds one instance to five event classes whose names come from the string
 * table, and each class is cached in a static field after its first lookup. Encoded keys and
 * signatures both start with the same tag string, written and checked through BytesCodec2 with
 * strings[0] as the extra argument each time. Every handler catches any Throwable, logs it at
 * WARNING and leaves the event without a result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>RsaSignatureHandler</code> encodes/decodes RSA public keys, as well as
 * creates/verifies signatures.  <code>RsaSignatureHandler</code>
 * relies on the built-in <code>java.security.Signature</code> to provide signature handling.
 *
 * <p>Keys must be <code>RSAPublicKey</code> or <code>RSAPrivateKey</code> instances; other keys are ignored.</p>
 *
 * <p>An optional provider name can be passed to the constructor; an empty name uses the default provider.</p>
 *
 */
public class RsaSignatureHandler implements ConnectionHandler2, PublicKeyEncodeEvent.Handler, PublicKeyDecodeEvent.Handler,
    SignEvent.Handler, UnwrapEvent.Handler, VerifyEvent.Handler {
  /**
   * Built once at class load by toKeyChars and decode; magic is both the expected key type and the
   * tag written in front of every key and signature.
   */
  private static final String keyFactoryAlgorithm = decode(toKeyChars(""));
  private static final String signatureAlgorithm = decode(toKeyChars(""));
  private static final String magic = decode(toKeyChars(""));
  private static final String[] strings = { decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                                          decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                                          decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                                          decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
                                          decode(toKeyChars("")), decode(toKeyChars(""))};
  
  /**
   * Names the provider used for Signature lookups; an empty name means the default provider, and
   * the constructor rejects null.
   */
  private final String provider;
  private final Logger logger;
  
  public RsaSignatureHandler(String provider) {
    Assert.notNull(provider);
    this.provider = provider;
    logger = Logger.getLogger(strings[2]);
  }
  
  /**
   * Binds <code>this</code> to the given <code>Session</code>.
   */
  public void handle(RequestEvent event) {
    final Session session = event.getSession();
    // bind this handler to each class
    session.bind(publicKeyEncodeEventClass == null ? (publicKeyEncodeEventClass = loadClassByName(strings[8])) : publicKeyEncodeEventClass, this);
    session.bind(publicKeyDecodeEventClass == null ? (publicKeyDecodeEventClass = loadClassByName(strings[7])) : publicKeyDecodeEventClass, this); 
    session.bind(signEventClass == null ? (signEventClass = loadClassByName(strings[4])) : signEventClass, this);
    session.bind(unwrapEventClass == null ? (unwrapEventClass = loadClassByName(strings[6])) : unwrapEventClass, this);
    session.bind(verifyEventClass == null ? (verifyEventClass = loadClassByName(strings[5])) : verifyEventClass, this);
  }
  
  /**
   * Converts an <code>RSAPublicKey</code> into a stream of bytes which is set into the event.
   */
  public void encodePublicKey(PublicKeyEncodeEvent event) {
    PublicKey key = event.getKey();
    // A non-RSA key returns at once, with no encoding set on the event.
    if (!(key instanceof RSAPublicKey)) {
      return;
    }
    
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final RSAPublicKey rsaKey = (RSAPublicKey) key;
    
    try {
      // The layout is tag, public exponent, modulus, and decodePublicKey reads the fields back in
      // that order. toByteArray gives big-endian two's complement bytes with a sign bit, which new
      // BigInteger(byte[]) restores exactly.
      BytesCodec2.writeString(magic, strings[0], out);
      BytesCodec2.write(rsaKey.getPublicExponent().toByteArray(), out);
      BytesCodec2.write(rsaKey.getModulus().toByteArray(), out);
      event.setEncoded(out.toByteArray());
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[3], t);
    }
  }
  
  /**
   * Decodes the event's bytes into an <code>RSAPublicKey</code>, which is set into the event.
   */
  public void decodePublicKey(PublicKeyDecodeEvent event) {
    if (!magic.equals(event.getKeyType())) {
      return;
    }
    
    final ByteArrayInputStream in = new ByteArrayInputStream(event.getData());
    
    try {
      // The tag inside the data must also match magic; otherwise Assert fails and the catch logs
      // the failure.
      Assert.isTrue(BytesCodec2.readString(in, strings[0]).equals(magic), strings[11]);
      BigInteger exponent = new BigInteger(BytesCodec2.read(in));
      BigInteger modulus = new BigInteger(BytesCodec2.read(in));
      
      // RSAPublicKeySpec takes the modulus first, which is the reverse of the stream order.
      RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
      // KeyFactory uses the default provider here, even when a provider name was given.
      PublicKey key = KeyFactory.getInstance(keyFactoryAlgorithm).generatePublic(keySpec);
      event.setPublicKey(key);
      
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[12], t);
    }
  }

  /**
   * Signs the event's data with its <code>RSAPrivateKey</code> and sets the encoded signature into the event.
   */
  public void signData(SignEvent event) {
    PrivateKey key = event.getKey();
    if (!(key instanceof RSAPrivateKey)) {
      return;
    }

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    try {
      // With provider "" the one-argument getInstance is used; with a non-empty name that provider
      // must be installed, or getInstance throws and the failure is logged.
      Signature sig = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
      sig.initSign(key);
      sig.update(event.getData());
      
      byte[] signedBytes = sig.sign();
      // The raw signature goes out as the tag followed by writeBytes output; unwrapPayload undoes
      // this with readBytes, so both sides must change together.
      BytesCodec2.writeString(magic, strings[0], out);
      BytesCodec2.writeBytes(signedBytes, out);
      event.setSignature(out.toByteArray());
      
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[1], t);
    }
  }

  /**
   * Unwraps the event's encoded data and sets the result into the event.
   */
  public void encodeSignature(UnwrapEvent event) {
    try {
      // unwrap
      event.setResult(unwrapPayload(event.getData()));
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[13], t);
    }
  }

  /**
   * Uses the specified public key to verify a signature that has been generated using the same algorithm.
   */
  public void verifySignature(VerifyEvent event) {
    PublicKey key = event.getPublicKey();
    if (!(key instanceof RSAPublicKey)) {
      return;
    }
    
    try {
      Signature sig = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
      sig.initVerify(key);
      sig.update(event.getData());
      
      byte[] signedBytes = unwrapPayload(event.getSignature());
      // Only a successful verify marks the event handled; a false result leaves it unhandled and
      // logs nothing.
      if (sig.verify(signedBytes)) {
        event.setHandled();
      }
    } catch (Throwable t) {
      logger.log(Level.WARNING, strings[10], t);
    }
  }
  
  
  /**
   * Reads the tag from the front and rejects data whose tag differs from magic with an
   * IOException; the remaining bytes are read with readBytes and returned.
   */
  private byte[] unwrapPayload(byte[] encoded) throws Exception {
    final ByteArrayInputStream in = new ByteArrayInputStream(encoded);
    if (!BytesCodec2.readString(in, strings[0]).equals(magic)) {
      throw new IOException(strings[9]);
    }
    return BytesCodec2.readBytes(in);
  } 
  
  /**
   * Only a single-char input is changed here; decode XORs that char again with its position-0 key.
   */
  private static char[] toKeyChars(String str) { 
    char[] c = str.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x46;   
    }
    return c;
  }
  
  
  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps it as the
   * cause, so handle needs no throws clause.
   */
  static Class<?> loadClassByName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
  
  /**
   * Each char is XORed in place with one of five keys picked by its index modulo 5, so the array
   * passed in is modified; interning lets equal strings share one instance.
   */
  private static String decode(char[] c) {
    char[] out = c;
    for (int i = 0, length = out.length; i < length; i++) 
      switch (i % 5) {
      case 0:
        out[i] ^= 0x71;
        break;

      case 1:
        out[i] ^= 0x38;
        break;

      case 2:
        out[i] ^= 0x33;
        break;

      case 3:
        out[i] ^= 0x68;
        break;

      default:
        out[i] ^= 0x46;
        break;
      }

    return new String(out).intern();
  }
  
  /**
   * Lazily filled caches for the classes bound in handle; each lookup runs only while its field is
   * null.
   */
  static Class<?> publicKeyEncodeEventClass;
  static Class<?> publicKeyDecodeEventClass;
  static Class<?> signEventClass;
  static Class<?> unwrapEventClass;
  static Class<?> verifyEventClass;
}

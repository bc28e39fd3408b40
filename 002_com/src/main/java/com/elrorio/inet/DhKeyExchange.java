/*
 * Runs a Diffie-Hellman exchange over a ProtocolConnection, using generator 2 and a prime parsed
 * from hex at class load. The client generates and sends e, then receives the server's host key, f
 * and signature. The server mirrors this: it receives e, then replies with f and a signature over
 * the exchange hash. Both sides derive the shared secret from the peer's value. They then hash
 * identities, negotiated profiles, host key, e, f and the secret into the exchange hash. Instance
 * fields carry these values between steps, and both public methods are synchronized per instance.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DhKeyExchange
  extends KeyExchange
{
  public static final String algorithmName = decode(prepare(""));
  private static final String keyAgreementName = decode(prepare(""));
  private static final String digestName = decode(prepare(""));
  
  private static final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")),
    decode(prepare("")), decode(prepare("")), decode(prepare("")) };
  /**
   * Combined with prime in the static block to build paramSpec, which initialises every key pair
   * generator.
   */
  private static final BigInteger generator = BigInteger.valueOf(2L);
  private static final BigInteger prime;
  private static final DHParameterSpec paramSpec;
  /**
   * Per-exchange state written by the two perform methods and read by computeSharedSecret and
   * computeExchangeHash. Each exchange generates a fresh key pair.
   */
  private KeyPair keyPair = null;
  /**
   * e always holds the client's public value and f the server's, whichever side this instance
   * plays.
   */
  private BigInteger e = null;
  private BigInteger f = null;
  private byte[] serverHostKey = null;
  private final MessageDigest digest;
  /**
   * Stored already length-prefixed by LengthPrefixedIo, which is the exact form appended to the
   * hash input.
   */
  protected byte[] sharedSecret = null;
  protected byte[] exchangeHash = null;
  /**
   * Class objects for message types 30 and 31. They are static, loaded on first use and then
   * shared by all instances.
   */
  static Class messageClass30;
  static Class messageClass31;
  
  public DhKeyExchange(ProtocolConnection conn)
    throws KeyExchangeException
  {
    super(algorithmName, conn);
    try
    {
      // A missing digest algorithm aborts construction as a KeyExchangeException. The single
      // digest instance is reset before each hash.
      digest = MessageDigest.getInstance(digestName);
    }
    catch (Exception e)
    {
      throw new KeyExchangeException(e);
    }
    registerMessageClasses();
  }
  
  /**
   * Registers type codes 30 and 31 on the connection with the classes named by table entries 1 and
   * 2.
   */
  private void registerMessageClasses()
  {
    // message classes are loaded by name once and then cached
    connection.registerMessageClass(30, messageClass30 == null ? (messageClass30 = loadClass(strings[1])) : messageClass30);
    connection.registerMessageClass(31, messageClass31 == null ? (messageClass31 = loadClass(strings[2])) : messageClass31);
  }
  
  public synchronized KeyExchangeResult performClientExchange(boolean verifySignature, AbstractKeyCodec codec)
    throws IOException
  {
    generateKeyPair();
    e = ((DHPublicKey)keyPair.getPublic()).getY();
    BigIntegerPacket bean = new BigIntegerPacket(e);
    connection.send(bean);
    Object object = connection.receive();
    requireServerReply((Packet)object);
    KeyExchangeReply server = (KeyExchangeReply)object;
    f = server.getF();
    // Rejects f outside the open range (1, p-1). For example, f = 1 would give a secret of 1
    // whatever the private exponent is.
    if ((f.compareTo(BigInteger.ONE) <= 0) || (f.compareTo(prime.subtract(BigInteger.ONE)) >= 0)) {
      throw new KeyExchangeException("Invalid DH public value f");
    }
    // The secret is computed before the host key check, but nothing is returned until the host key
    // is accepted and, when requested, the signature verifies.
    computeSharedSecret(f);
    serverHostKey = server.getServerHostKey();
    // Throws HostKeyException when the connection info refuses this key for the peer's socket
    // address.
    verifyHostKey();
    computeExchangeHash();
    // When verifySignature is false, the signature in the reply is ignored.
    if (verifySignature) {
      codec.verify(codec.decodeSignature(server.getSignature()), exchangeHash, codec.decodePublicKey(serverHostKey));
    }
    return new KeyExchangeResult(sharedSecret, exchangeHash, digest);
  }
  
  private void verifyHostKey()
    throws WrappedIOException
  {
    if (!connection.getInfo().acceptsHostKey(connection.getSocket().getInetAddress(), serverHostKey)) {
      throw new HostKeyException(strings[3]);
    }
  }
  
  public synchronized KeyExchangeResult performServerExchange(KeyPair hostKeyPair, AbstractKeyCodec codec)
    throws IOException
  {
    generateKeyPair();
    // The server produces f before reading e. After hashing, it signs the exchange hash with the
    // host private key and sends host key, f and signature in one reply.
    f = ((DHPublicKey)keyPair.getPublic()).getY();
    Object request = connection.receive();
    requireClientInit((Packet)request);
    e = ((BigIntegerPacket)request).getE();
    // Applies the same (1, p-1) range check to the client's e as the client applies to f.
    if ((e.compareTo(BigInteger.ONE) <= 0) || (e.compareTo(prime.subtract(BigInteger.ONE)) >= 0)) {
      throw new KeyExchangeException("Invalid DH public value e");
    }
    computeSharedSecret(e);
    // Must be set before computeExchangeHash, because the host key is part of the hashed input.
    serverHostKey = codec.encodePublicKey(hostKeyPair.getPublic());
    computeExchangeHash();
    byte[] signature = codec.sign(exchangeHash, hostKeyPair.getPrivate());
    KeyExchangeReply response = new KeyExchangeReply(serverHostKey, f, signature);
    connection.send(response);
    return new KeyExchangeResult(sharedSecret, exchangeHash, digest);
  }
  
  private void generateKeyPair()
    throws KeyExchangeException
  {
    try
    {
      Object generator = null;
      // An absent or blank provider property falls back to the default provider lookup.
      String providerName = System.getProperties().getProperty(strings[4]);
      
      if ((providerName == null) || (providerName.trim().length() == 0)) {
        generator = KeyPairGenerator.getInstance(keyAgreementName);
      } else {
        generator = KeyPairGenerator.getInstance(keyAgreementName, providerName);
      }
      ((KeyPairGenerator)generator).initialize(paramSpec);
      // regenerate until the public value lies strictly between 1 and the prime
      while (true)
      {
        keyPair = ((KeyPairGenerator)generator).genKeyPair();
        BigInteger publicKey = ((DHPublicKey)keyPair.getPublic()).getY();
        if ((publicKey.compareTo(BigInteger.ONE) > 0) && (publicKey.compareTo(prime) < 0)) {
          break;
        }
      }
    }
    catch (Exception e)
    {
      throw new KeyExchangeException(e);
    }
  }
  
  /**
   * The error text is table entry 0 followed by the received packet's type code.
   */
  private void requireServerReply(Packet packet)
    throws KeyExchangeException
  {
    if (!(packet instanceof KeyExchangeReply)) {
      throw new KeyExchangeException(strings[0] + packet.getTypeCode());
    }
  }
  
  private void requireClientInit(Packet packet)
    throws KeyExchangeException
  {
    if (!(packet instanceof BigIntegerPacket)) {
      throw new KeyExchangeException(strings[0] + packet.getTypeCode());
    }
  }
  
  /**
   * Computes peer^x mod p with this side's private exponent. For example, with p = 23, x = 6 and a
   * peer value of 5, k = 5^6 mod 23 = 8.
   */
  private void computeSharedSecret(BigInteger bigInteger)
    throws KeyExchangeException
  {
    DHPrivateKey privKey = (DHPrivateKey)keyPair.getPrivate();
    BigInteger k = bigInteger.modPow(privKey.getX(), prime);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    try
    {
      LengthPrefixedIo.write(k, byteStream);
      sharedSecret = byteStream.toByteArray();
    }
    catch (IOException e)
    {
      throw new KeyExchangeException(e);
    }
  }
  
  /**
   * Hash input order: local identity, remote identity, local profile and remote profile, each as a
   * blob, then the host key blob, e, f and the already encoded secret.
   */
  private void computeExchangeHash()
    throws KeyExchangeException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    AlgorithmNegotiationResult alg = connection.getParams();
    try
    {
      // Identity strings are turned into bytes with the charset named by table entry 5.
      BytesCodec2.writeBlob(connection.getLocalIdentity().toString().getBytes(strings[5]), out);
      BytesCodec2.writeBlob(connection.getRemoteIdentity().toString().getBytes(strings[5]), out);
      BytesCodec2.writeBlob(toBytes(alg.getLocalProfile()), out);
      BytesCodec2.writeBlob(toBytes(alg.getRemoteProfile()), out);
      BytesCodec2.writeBlob(serverHostKey, out);
      LengthPrefixedIo.write(e, out);
      LengthPrefixedIo.write(f, out);
      out.write(sharedSecret);
      
      // Reset discards any partial state in the shared digest before the single-shot hash.
      digest.reset();
      exchangeHash = digest.digest(out.toByteArray());
    }
    catch (IOException e)
    {
      throw new KeyExchangeException(e);
    }
  }
  
  /**
   * Serialises a negotiated profile through its writeTo so it can be written as one blob.
   */
  private byte[] toBytes(AlgorithmConfig algorithmConfig)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    algorithmConfig.writeTo(out);
    return out.toByteArray();
  }
  
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
    }
  }
  
  /**
   * XORs the char of a one-character input with a fixed constant. Other lengths pass through
   * unchanged.
   */
  private static char[] prepare(String str)
  {
    char[] ac = str.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x3E;
    }
    return ac;
  }
  
  /**
   * Each char is XORed in place with the key char at index i mod 5, and the result is interned.
   */
  private static String decode(char[] ac)
  {
    for (int i = 0; i < ac.length; i++) {
      ac[i] = ((char)(ac[i] ^ "\002sY\037>".charAt(i % 5)));
    }
    return new String(ac).intern();
  }
  
  /**
   * Runs after the string fields declared above are set. prime must be assigned before paramSpec
   * is built from it.
   */
  static
  {
    prime = new BigInteger(decode(prepare("")), 16);
    paramSpec = new DHParameterSpec(prime, generator);
  }
}

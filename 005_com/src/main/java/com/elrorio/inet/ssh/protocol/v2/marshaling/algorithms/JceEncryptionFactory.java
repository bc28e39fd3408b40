package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * {@link EncryptionFactory} implementation that uses the JCE facilities to implement encryption algorithms.
 *
 */
public class JceEncryptionFactory implements EncryptionFactory {

  private final Map<String, Entry> entries = new LinkedHashMap<>();

  private static final String[] STRINGS;

  // Decodes the obfuscated string constants; each segment after the first is prefixed by its length.
  static {
    String[] strings = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 23;
    int pos = 0;
    while (true) {
      char[] chars = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 105;
            break;
          case 1:
            mask = 114;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 93;
            break;
          case 4:
            mask = 84;
            break;
          case 5:
            mask = 124;
            break;
          default:
            mask = 15;
            break;
        }
        chars[j] = (char) (chars[j] ^ (98 ^ mask));
      }
      strings[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= packedLength) {
        break;
      }
      segmentLength = packed.charAt(pos);
      pos++;
    }
    STRINGS = strings;
  }

  /**
   * {@code JceEncryptionFactory} constructor taking an array of encryption factory {@link Entry} instances.
   *
   * @param entries the {@code Entry} instances for the encryption factory.
   *
   * @throws NullPointerException if the {@code entries} array is {@code null}.
   */
  public JceEncryptionFactory(Entry ... entries) {
    set(entries);
  }

  public JceEncryptionFactory set(Entry ... entries) {
    for (var i : entries) {
      this.entries.put(i.name, i);
    }

    return this;
  }

  /**
   * Get the list of available encryption algorithm names.
   *
   * @return the list of available encryption algorithm names.
   */
  @Override
  public List<String> encryptions() {
    return new ArrayList<>(entries.keySet());
  }

  /**
   * Return the encryption algorithm used for data transferred from the client to the server.
   *
   * @param algorithm the encryption name for the algorithm.  This is the label used in key
   *                  exchange negotiation.
   * @param keyFactory the key factory that provides the algorithm's keys and initialization vector.
   * @param mode the encryption mode.
   * @return the encryption algorithm.
   * @throws EncryptionFactory.OperationException if we cannot create the encryption algorithm.
   */
  @Override
  public Encryption clientToServerEncryptionFor(
      String algorithm,
      KeyFactory keyFactory,
      Mode mode
  ) throws OperationException {

    return findEntry(algorithm).clientToServer(keyFactory, mode);
  }

  /**
   * Return the encryption algorithm used for data transferred from the server to the client.
   *
   * @param algorithm the encryption name for the algorithm.  This is the label used in key
   *                  exchange negotiation.
   * @param keyFactory the key factory that provides the algorithm's keys and initialization vector.
   * @param mode the encryption mode.
   * @return the encryption algorithm.
   * @throws EncryptionFactory.OperationException if we cannot create the encryption algorithm.
   */
  @Override
  public Encryption serverToClientEncryptionFor(
      String algorithm,
      KeyFactory keyFactory,
      Mode mode
  ) throws OperationException {

    return findEntry(algorithm).serverToClient(keyFactory, mode);
  }

  @Override
  public String toString() {
    return STRINGS[1]
        + entries
        + '}';
  }

  private Entry findEntry(String algorithm) {
    var entry = entries.get(algorithm);
    if (entry == null) {
      throw new IllegalArgumentException(STRINGS[0] + algorithm);
    }

    return entry;
  }

  /**
   * Descriptor for an encryption algorithm used by {@link JceEncryptionFactory}.
   */
  public static class Entry {

    private static final String[] STRINGS;

    // Decodes the obfuscated string constants from two packed sources, each with its own key.
    static {
      String[] strings = new String[10];
      int count = 0;
      String[] packedSources = {"", ""};
      int[] firstLengths = {17, 13};
      int[] keys = {19, 112};
      for (int source = 0; source < packedSources.length; source++) {
        String packed = packedSources[source];
        int packedLength = packed.length();
        int segmentLength = firstLengths[source];
        int pos = 0;
        while (true) {
          char[] chars = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
          for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
              case 0:
                mask = 59;
                break;
              case 1:
                mask = 29;
                break;
              case 2:
                mask = 12;
                break;
              case 3:
                mask = 95;
                break;
              case 4:
                mask = 50;
                break;
              case 5:
                mask = 114;
                break;
              default:
                mask = 98;
                break;
            }
            chars[j] = (char) (chars[j] ^ (keys[source] ^ mask));
          }
          strings[count++] = new String(chars).intern();
          pos += segmentLength;
          if (pos >= packedLength) {
            break;
          }
          segmentLength = packed.charAt(pos);
          pos++;
        }
      }
      STRINGS = strings;
    }

    /**
     * Entry that performs no encryption.
     */
    public static final Entry NONE = new Entry(STRINGS[1], "", (String) null, 8, 1) {

      @Override
      public Encryption clientToServer(
          KeyFactory keyFactory,
          Mode mode
      ) {
        return Encryption.NULL;
      }

      @Override
      public Encryption serverToClient(
          KeyFactory keyFactory,
          Mode mode
      ) {
        return Encryption.NULL;
      }
    };

    public static Entry entryFor(String name, String algorithm, String provider, int blockLength, int keyLength) {
      return new Entry(name, algorithm, provider, blockLength, keyLength);
    }

    public static Entry entryFor(String name, String algorithm, Provider provider, int blockLength, int keyLength) {
      return new Entry(name, algorithm, provider, blockLength, keyLength);
    }

    public final String name;
    public final String algorithm;
    public final Object provider;
    public final int blockLength;
    public final int keyLength;

    protected Entry(String name, String algorithm, Object provider, int blockLength, int keyLength) {

      ArgChecks.checkNotNull((Object) name);
      this.name = name;
      ArgChecks.checkNotNull((Object) algorithm);
      this.algorithm = algorithm;
      this.provider = provider;
      ArgChecks.checkGreaterOrEqual(blockLength, 0L, STRINGS[0]);
      this.blockLength = blockLength;
      ArgChecks.checkGreaterOrEqual(keyLength, 0L, STRINGS[9]);
      this.keyLength = keyLength;
    }

    public Encryption clientToServer(KeyFactory keyFactory, Mode mode) throws OperationException {
      try {
        var iv = keyFactory.ivClientToServer(blockLength);
        var keyBytes = keyFactory.encryptionKeyClientToServer(keyLength);
        var entryMode = mode == Mode.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        var encryption = createEncryption(keyBytes, iv, entryMode);
        prepare(encryption);
        return encryption;
      } catch (Exception e) {
        throw new OperationException(e);
      }
    }

    public Encryption serverToClient(KeyFactory keyFactory, Mode mode) throws OperationException {
      try {
        var iv = keyFactory.ivServerToClient(blockLength);
        var keyBytes = keyFactory.encryptionKeyServerToClient(keyLength);
        var entryMode = mode == Mode.ENCRYPTION ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        var encryption = createEncryption(keyBytes, iv, entryMode);
        prepare(encryption);
        return encryption;
      } catch (Exception e) {
        throw new OperationException(e);
      }
    }

    @Override
    public String toString() {
      return STRINGS[8]
          + name
          + '\''
          + STRINGS[4]
          + algorithm
          + '\''
          + STRINGS[3]
          + provider
          + '\''
          + STRINGS[7]
          + blockLength
          + STRINGS[6]
          + keyLength
          + '}';
    }

    private Encryption createEncryption(byte[] keyBytes, byte[] iv, int entryMode) throws Exception {
      if (provider instanceof String) {
        return JceEncryption.encryptionFor(algorithm, (String) provider, keyBytes, iv, entryMode);
      } else if (provider instanceof Provider) {
        return JceEncryption.encryptionFor(algorithm, (Provider) provider, keyBytes, iv, entryMode);
      } else {
        return JceEncryption.encryptionFor(algorithm, (String) null, keyBytes, iv, entryMode);
      }
    }

    private void prepare(Encryption encryption) throws Exception {
      if (STRINGS[5].equals(name) || STRINGS[2].equals(name)) {
        discardInitialOutput(encryption);
      }
    }

    private void discardInitialOutput(Encryption encryption) throws Exception {

      var bytes = new byte[1536];
      encryption.apply(bytes, 0, bytes.length, bytes, 0);
    }

  }

}

/*
 * Holds the settings an SSH endpoint is built from: an identification string, the accepted public
 * key algorithms, factories for key exchange, encryption, MAC and compression, and the
 * flow-control sizes. Static factory methods fill in the server-side or client-side algorithm
 * sets, or caller-chosen factories, and all of them go through the one constructor. A static block
 * fills a private string table at class load, and the factories, the constructor and toString take
 * fixed entries from it. Every field is public and mutable, so a caller can change any setting
 * after construction.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchanges;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class SshConfiguration {

  /**
   * 2097152 is 2 × 1024 × 1024 bytes, passed by every factory method as the initial window size.
   */
  public static final int DEFAULT_WINDOW_SIZE = 2097152;
  /**
   * 32768 is 32 × 1024 bytes, passed by every factory method as the maximum packet size.
   */
  public static final int DEFAULT_PACKET_SIZE = 32768;
  public IdentificationString identificationString;
  public PublicKeyAlgorithm[] publicKeyAlgorithms;
  public ClientKeyExchangeFactory keyExchangeFactory;
  public EncryptionFactory encryptionFactory;
  public MacFactory macFactory;
  public CompressionFactory compressionFactory;
  public int initialWindowSize;
  public int maxPacketSize;
  /**
   * Filled once by the static block below; entries 2, 3, 6 and 7 feed the factories and
   * constructor, and the others are labels in toString.
   */
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    // Twelve slots; a thirteenth part would throw ArrayIndexOutOfBoundsException and fail class
    // initialization.
    String[] decoded = new String[12];
    java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first part; each later part's length is the char stored just before it.
    char partLength = '\u0015';
    // Starts at -1 so that the pos++ at the loop head reads from index 0; later, that increment
    // steps past the length char.
    int pos = -1;
    outer:
    while (true) {
      // The first segment decodes with key 126; once its data runs out, the second segment
      // switches to key 73.
      int key = 126;
      pos++;
      String part = data.substring(pos, Math.min(pos + partLength, data.length()));
      int phase = -1;
      while (true) {
        int currentPhase = phase;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int currentKey = key;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            // A phase of -1 means the first segment is running and still loops back through outer;
            // phase 0 means the second segment is running and ends by publishing the table.
            switch (currentPhase) {
              case 0:
                decoded[count++] = value;
                if ((pos += partLength) < dataLength) {
                  partLength = data.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += partLength) < dataLength) {
                  partLength = data.charAt(pos);
                  continue outer;
                }
                // When the first segment is used up, the decoder is reset to read the second
                // segment from its start.
                data = "";
                dataLength = "".length();
                partLength = '\u0014';
                pos = -1;
                break;
            }
            key = 73;
            pos++;
            part = data.substring(pos, Math.min(pos + partLength, data.length()));
            phase = 0;
            break;
          }
          int mask;
          // The mask repeats every seven characters, so index 8 uses mask 37, and with key 126
          // that char is XORed with 126 ^ 37 = 91.
          switch (index % 7) {
            case 0:
              mask = 81;
              break;
            case 1:
              mask = 37;
              break;
            case 2:
              mask = 97;
              break;
            case 3:
              mask = 125;
              break;
            case 4:
              mask = 64;
              break;
            case 5:
              mask = 123;
              break;
            default:
              mask = 11;
              break;
          }
          // XOR is its own inverse, so applying the same key and mask again gives back the stored
          // char.
          chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
          index++;
        }
      }
    }
  }

    /**
     * Server defaults: every PublicKeyAlgorithm value, the full initAll algorithm sets, no
     * comments, and the default window and packet sizes.
     */
    public static SshConfiguration defaultServerConfiguration(String version) {
        return new SshConfiguration(version, null, PublicKeyAlgorithm.values(), ClientKeyExchanges.initAll(new ComponentClientKeyExchangeFactory()), JceEncryptions.initAll(new JceEncryptionFactory()), JceMacs.initAll(new JceMacFactory()), Compressions.initAll(new ComponentCompressionFactory()), DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

  /**
   * Uses table entry 2 as the version.
   */
  public static SshConfiguration defaultServerConfiguration() {
    return defaultServerConfiguration(strings[2]);
  }

    /**
     * Same as the server variant, except that each algorithm set comes from initAllClient.
     */
    public static SshConfiguration defaultClientConfiguration(String version) {
        return new SshConfiguration(version, null, PublicKeyAlgorithm.values(), ClientKeyExchanges.initAllClient(new ComponentClientKeyExchangeFactory()), JceEncryptions.initAllClient(new JceEncryptionFactory()), JceMacs.initAllClient(new JceMacFactory()), Compressions.initAllClient(new ComponentCompressionFactory()), DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    /**
     * Uses table entry 3 as the version.
     */
    public static SshConfiguration defaultClientConfiguration() {
        return defaultClientConfiguration(strings[3]);
    }

    /**
     * Lets the caller pick the four algorithm factories, while the version (table entry 7), the
     * key algorithms and the sizes keep their defaults.
     */
    public static SshConfiguration configurationFor(ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory) {
        return new SshConfiguration(strings[7], null, PublicKeyAlgorithm.values(), keyExchangeFactory, encryptionFactory, macFactory, compressionFactory, DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    public SshConfiguration(String version, String comments, PublicKeyAlgorithm[] publicKeyAlgorithms, ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory, int initialWindowSize, int maxPacketSize) {
        // The identification string is built before any argument is checked, from table entry 6
        // and the given version and comments, either of which may be null.
        this.identificationString = new IdentificationString(null, strings[6], version, comments);
        // Each reference argument is checked before it is stored; the two ints are boxed so they
        // go through the same check.
        ArgChecks.checkNotNull(publicKeyAlgorithms);
        this.publicKeyAlgorithms = publicKeyAlgorithms;
        ArgChecks.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        ArgChecks.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        ArgChecks.checkNotNull(macFactory);
        this.macFactory = macFactory;
        ArgChecks.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        ArgChecks.checkNotNull(Integer.valueOf(initialWindowSize));
        this.initialWindowSize = initialWindowSize;
        ArgChecks.checkNotNull(Integer.valueOf(maxPacketSize));
        this.maxPacketSize = maxPacketSize;
    }

  /**
   * Alternates table entries with field values and ends with '}'; Arrays.toString lists the key
   * algorithms one by one rather than printing the array's identity.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    String[] values = strings;
    return builder.append(values[5]).append(this.identificationString).append(values[9]).append(Arrays.toString(this.publicKeyAlgorithms)).append(values[4]).append(this.keyExchangeFactory).append(values[8]).append(this.encryptionFactory).append(values[11]).append(this.macFactory).append(values[0]).append(this.compressionFactory).append(values[10]).append(this.initialWindowSize).append(values[1]).append(this.maxPacketSize).append('}').toString();
  }
}

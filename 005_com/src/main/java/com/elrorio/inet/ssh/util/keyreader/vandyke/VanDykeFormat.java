package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.ArgChecks;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for common operations necessary to restore key pairs
 * stored in the VanDyke key format.
 */
public abstract class VanDykeFormat implements KeyPairFormat {

  private static final String headerLine;
  private static final String trailerLine;
  /** Separator between a header field's name and its value. */
  private static final String HEADER_SEPARATOR = "";
  private final Base64 base64 = new Base64();
  private static int[] flags;
  private static final String[] messages;

  static {
    setFlags(new int[3]);
    String[] decoded = new String[8];
    int count = 0;
    count = decodeChunks("", '\n', 119, decoded, count);
    decodeChunks("", '\u001c', 46, decoded, count);
    messages = decoded;
    headerLine = messages[4];
    trailerLine = messages[7];
  }


  @Override
  public KeyPair restoreKeyPair(byte[] keyblob, String password) throws FormatException {
    ArgChecks.checkNotNull(keyblob);
    ArgChecks.checkNotNull((Object) password);

    Record rec = parseRecord(keyblob);
    try {
      if (rec.isEncrypted()) {
        throw new FormatException(messages[6]);
      }
      return restoreKeyPair(rec).toKeyPair();
    } catch (IOException e) {
      throw new FormatException(e.getMessage());
    } catch (GeneralSecurityException e) {
      throw new FormatException(e.getMessage());
    }
  }


  protected abstract KeyPairSpec restoreKeyPair(Record rec) throws IOException;


  protected abstract String getAlgorithm();


  /**
   * Parses a key file into its header fields and its base64-encoded body.
   * 
   * @param keyblob containing the key file
   * @return key Record representing the parsed keypair
   */
  private Record parseRecord(byte[] keyblob) {

    ArgChecks.checkNotNull(keyblob);

    try {
      String certAsString = new String(keyblob, StandardCharsets.US_ASCII);
      String[] bodyArr = readBody(certAsString);

      Map headers = new HashMap();
      int position = parseHeaders(bodyArr, headers);

      StringBuffer blob = new StringBuffer();
      for (int i = position; i < bodyArr.length; i++) {
        blob.append(bodyArr[i]);
      }

      byte[] derBlob = base64.decode(blob.toString().toCharArray());

      DataReader reader = new DataReader(new ByteArrayInputStream(derBlob));
      reader.readInt();
      
      byte[] modulus = reader.readStringAsByteArray();
      String algo = reader.readString();
   
      byte[] key = reader.readStringAsByteArray();
      byte[] bits = reader.readStringAsByteArray();

      return new Record(getAlgorithm(), algo, headers, modulus, key, bits);

    } catch (Exception e) {
      throw new IllegalArgumentException(messages[0]);
    }
  }


  /**
   * Reads and extracts body text from a Public or Private Key block.
   * 
   * @param key the public or private key block
   * @return the lines between the first and the last line of the block
   * @throws IOException if there is an error reading from the keyblob String
   */
  private String[] readBody(String key) throws IOException {
    BufferedReader reader;
    reader = new BufferedReader(new StringReader(key));

    String line = reader.readLine();
    
    boolean i = (line != null) ? line.startsWith(messages[3]) : false;
    ArgChecks.checkArgument(i, messages[1]);
    
    List body = new ArrayList();
    line = reader.readLine();
    while (line != null) {
      body.add(line);
      line = reader.readLine();
    }
    i = ((String) body.remove(body.size() - 1)).startsWith(messages[5]);
    ArgChecks.checkArgument(i, messages[2]);
    return (String[]) body.toArray(new String[body.size()]);

  }


  private int parseHeaders(String[] body, Map headers) {
    int i = 0;
    int line = body[i].indexOf(HEADER_SEPARATOR);
    while (i < body.length) {
      if (line < 0) {
        break;
      }
      String key = body[i].substring(0, line).trim();
      String val = line < body[i].length() - 1 ? body[i].substring(line + 1).trim() : "";
      headers.put(key, val);
      i++;
      line = body[i].indexOf(HEADER_SEPARATOR);
    }
    return i;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    return getClass().equals(obj.getClass());
  }

  public static void setFlags(int[] flgs) {
      flags = flgs;
  }

  public static int[] getFlags() {
      return flags;
  }

  /**
   * Decodes the length-prefixed chunks of an encoded string into consecutive
   * slots of the target array, returning the next free slot.
   */
  private static int decodeChunks(String encoded, int firstLength, int key, String[] target, int index) {
    int length = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, Math.min(position + length, encoded.length())).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 42;
            break;
          case 1:
            mask = 79;
            break;
          case 2:
            mask = 63;
            break;
          case 3:
            mask = 38;
            break;
          case 4:
            mask = 82;
            break;
          case 5:
            mask = 51;
            break;
          default:
            mask = 35;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      target[index++] = new String(chars).intern();
      position += length;
      if (position >= encoded.length()) {
        return index;
      }
      length = encoded.charAt(position);
    }
  }
}

/*
 * Holds a labelled key record made of a label, an owner, an algorithm name and two byte arrays,
 * with NONE_ALGORITHM marking the unencrypted form. Both arrays are cloned on the way in and on
 * the way out, so no instance shares an array with its callers. encrypt and encryptWithAlgorithm
 * leave this object unchanged. Each runs a cipher from the CipherRegistry over the iv array and
 * returns a new instance, copying label, owner and keyBytes as they are.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class EncryptedKeyInfo {
  public static final String NONE_ALGORITHM = decodeString(decodeChars(""));

  private final String label;
  private final String owner;
  private final String algorithm;
  private final byte[] keyBytes;
  private final byte[] iv;
  private static final String[] STRINGS = {decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public EncryptedKeyInfo(
      String label, String owner, String algorithm, byte[] keyBytes,
      byte[] iv) {
    Assert.isValidString(label);
    // The owner is checked only for null, while label and algorithm must pass isValidString.
    Assert.notNull(owner);
    Assert.isValidString(algorithm);
    Assert.notNull(keyBytes);
    Assert.notNull(iv);
    this.label = label;
    this.owner = owner;
    this.algorithm = algorithm;
    this.keyBytes = (byte[]) keyBytes.clone();
    this.iv = (byte[]) iv.clone();
  }

  public String getLabel() {
    return label;
  }

  public String getOwner() {
    return owner;
  }

  public boolean isEncrypted() {
    // The comparison ignores case, so any casing of NONE_ALGORITHM counts as unencrypted.
    return !algorithm.equalsIgnoreCase(NONE_ALGORITHM);
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public byte[] getKeyBytes() {
    return (byte[]) keyBytes.clone();
  }

  public byte[] getIv() {
    return (byte[]) iv.clone();
  }

  public EncryptedKeyInfo encrypt(
      CipherRegistry registry, CipherParams params) throws KeyException {
    Assert.notNull(registry);
    Assert.notNull(params);
    // An unencrypted record is returned as the same object, not as a copy.
    if (!isEncrypted()) {
      return this;
    }
    try {
      // The decrypt cipher is applied to iv, not to keyBytes. Its output becomes the iv of the new
      // record, which is labelled NONE_ALGORITHM.
      byte[] decrypted = (
          registry.getDecryptCipher(algorithm, params))
              .doFinal(iv);
      return new EncryptedKeyInfo(
          label, owner, NONE_ALGORITHM, keyBytes, decrypted);
    } catch (Exception e) {
      // Any failure, whether in the cipher lookup or in doFinal, is rethrown as a KeyException
      // that carries only the message, so the original cause and stack trace are dropped.
      throw new KeyException(e.getMessage());
    }
  }

  public EncryptedKeyInfo encryptWithAlgorithm(
      String algorithm, CipherRegistry registry, CipherParams params)
      throws KeyException {
    Assert.isValidString(algorithm);
    Assert.notNull(registry);
    Assert.notNull(params);
    // There is no isEncrypted check here, so the cipher runs whatever the current algorithm is,
    // and the result takes the new algorithm name.
    try {
      byte[] encrypted = (
          registry.getEncryptCipher(algorithm, params))
              .doFinal(iv);
      return new EncryptedKeyInfo(
          label, owner, algorithm, keyBytes, encrypted);
    } catch (Exception e) {
      throw new KeyException(e.getMessage());
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(label + STRINGS[0]);
    // Key material is never printed; only the label and an encrypted or plain marker appear.
    buffer
        .append((isEncrypted() ? STRINGS[2] : STRINGS[1]));
    return buffer.toString();
  }

  // Decodes the obfuscated string constants.
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // Only one-character inputs get this extra XOR; all other inputs reach decodeString untouched.
    if (chars.length == 1) {
      chars[0] ^= 0x7d;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles with period five over the index; for example, index 9 takes the default
      // branch and uses 125.
      switch (i % 5) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 104;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 125;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}

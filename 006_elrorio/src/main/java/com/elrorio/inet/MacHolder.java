/*
 * Holds a MAC algorithm name and length and builds keyed javax.crypto Mac instances. createMac
 * returns a NullMac when the name equals noneAlgorithm. Otherwise it asks the provider's security
 * provider for the algorithm, or uses the default lookup when that provider is null, and
 * initializes the Mac with the key.
 */
package com.elrorio.inet;


import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacHolder {

  private final CipherProvider provider;

  public String name;
  public int length;
  
  private static final String noneAlgorithm = xorDecode(toXorChars(""));

  public MacHolder(CipherProvider cipherProvider, String macAlgorithm, int macLen) {
    provider = cipherProvider;
    this.name = macAlgorithm;
    this.length = macLen;
  }

  public Mac createMac(byte[] key) throws CipherException {
    // This check sits outside the try, so a null name throws NullPointerException rather than
    // CipherException.
    if (name.equals(noneAlgorithm)) {
      return new NullMac();
    }

    try {
      Mac result = CipherProvider.getSecurityProvider(provider) != null ? 
          Mac.getInstance(name, CipherProvider.getSecurityProvider(provider)) : 
          Mac.getInstance(name);
      initMac(result, key);
      return result;
    } catch (Exception e) {
      throw new CipherException(e);
    }
  }

  private void initMac(Mac mac, byte[] key) throws Exception {
    // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which createMac
    // wraps in CipherException.
    mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2f;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      char key;
      switch (i % 5) {
        case 0:
          key = 0x3b;
          break;
        case 1:
          key = 0x32;
          break;
        case 2:
          key = 0x39;
          break;
        case 3:
          key = 0x17;
          break;
        default:
          key = 0x2f;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
}

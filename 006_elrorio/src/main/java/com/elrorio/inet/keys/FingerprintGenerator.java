/*
 * Turns a key's bytes into a colon-separated lowercase hex digest string, using one message digest
 * that is created when the class loads and shared by every call.
 */
package com.elrorio.inet.keys;

import com.elrorio.util.Assert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FingerprintGenerator implements Fingerprinter
{
   private static final MessageDigest digest;
    static
    {
        try
        {
            // The algorithm name is unmasked at class load. If the platform lacks that algorithm,
            // the RuntimeException aborts class initialization and the class cannot be used.
            digest = MessageDigest.getInstance(decodeString(decodeChars("")));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(decodeString(decodeChars("")));
        }
    }

    public String fingerprint(byte[] key)
    {
        Assert.notNull(key);
        byte[] digested = digest.digest(key);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digested.length; i++)
        {
            if (i > 0)
            {
                sb.append(':');
            }
            // Masking with 0xff undoes sign extension, so byte -1 becomes 255 and prints as "ff"
            // rather than "ffffffff".
            String s = Integer.toHexString(0xff & ((int)digested[i]));
            // Single-digit values get a leading zero so that each byte takes two characters; bytes
            // 0x0A and 0xFF give "0a:ff".
            if (s.length() == 1)
            {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x7d;
      return chars;
   }

   // Strings are stored XOR-masked with a repeating five-value key.
   private static String decodeString(final char[] chars)
   {
      int n = chars.length;
      char[] charArray = chars;
      for (int i = 0; i < n; ++i)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 66;
               break;
            case 1:
               key = 23;
               break;
            case 2:
               key = 6;
               break;
            case 3:
               key = 6;
               break;
            default:
               key = 125;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }

}

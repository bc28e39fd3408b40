/*
 * Reads a key pair by trying an ordered list of key loaders against the raw encoded bytes and a
 * password. The constructor registers eight built-in loaders, and callers may add or remove
 * loaders afterwards. loadKeyPair opens a file and hands its stream to readKeyPair. readKeyPair
 * buffers the whole stream and passes the bytes to parseKeyPair, where the first loader that
 * returns without throwing supplies the result.
 */
package com.elrorio.inet.keys;

import com.elrorio.inet.DsaKeyLoader;
import com.elrorio.inet.RsaKeyPairDecoder;
import com.elrorio.inet.KeyLoader;
import com.elrorio.inet.DsaKeyParser;
import com.elrorio.inet.RsaKeyParser;
import com.elrorio.inet.InetIOException;
import com.elrorio.inet.Pkcs8KeyLoader;
import com.elrorio.inet.RsaKeyPairParser;
import com.elrorio.inet.DsaKeyParser2;
import com.elrorio.inet.SshComKeyLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairReader
{
    private static final int bufferSize = 128;
    /**
     * Registration order is search order: parseKeyPair walks this list from the front, so earlier
     * loaders take precedence when several can read the same bytes.
     */
    private final List parsers = new ArrayList();

   private static final String[] messages = new String[]
   {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

    public KeyPairReader()
    {
        register(new RsaKeyParser());
        register(new DsaKeyParser());
        register(new RsaKeyPairParser());
        register(new Pkcs8KeyLoader());
        register(new SshComKeyLoader());
        register(new DsaKeyParser2());
        register(new RsaKeyPairDecoder());
        register(new DsaKeyLoader());
    }

    public boolean isRegistered(KeyLoader keyLoader)
    {
        Assert.notNull(keyLoader);
        // Membership uses the loaders' equals, so a distinct but equal instance counts as
        // registered.
        return parsers.contains(keyLoader);
    }

    public void register(KeyLoader keyLoader)
    {
        // A duplicate registration fails the assertion instead of adding the loader a second time.
        Assert.isTrue(isRegistered(keyLoader) == false, messages[0]);
        parsers.add(keyLoader);
    }

    public void unregister(KeyLoader keyLoader)
    {
        // Removing a loader that was never registered leaves the list unchanged.
        parsers.remove(keyLoader);
    }

    public KeyPair parseKeyPair(byte[] encoded, String password) throws InetIOException
    {
        Assert.notNull(encoded);
        Assert.notNull(password);
        // Each registered loader is tried in turn; the first one that succeeds wins.
        for (Iterator i = parsers.iterator(); i.hasNext();)
        {
            KeyLoader keyLoader = (KeyLoader)i.next();
            try
            {
                // Any exception from a loader is swallowed, whatever its cause, and the next
                // loader is tried. InetIOException is thrown only when every loader fails or none
                // is registered.
                return keyLoader.load(encoded, password);
            }
            catch (Exception e) {}
        }
        throw new InetIOException(messages[1]);
    }

    public KeyPair readKeyPair(InputStream inputStream, String password)
        throws InetIOException, IOException
    {
        Assert.notNull(inputStream);
        Assert.notNull(password);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[bufferSize];
        // The stream is read to its end in 128-byte chunks; the stream itself is not closed here.
        int n = inputStream.read(b);
        while (n != -1)
        {
            baos.write(b, 0, n);
            n = inputStream.read(b);
        }
        byte[] encoded = baos.toByteArray();
        return parseKeyPair(encoded, password);
    }

    public KeyPair loadKeyPair(File file, String password)
        throws InetIOException, IOException
    {
        FileInputStream fis = new FileInputStream(file);
        try
        {
            // The finally block closes the file stream whether reading succeeds or throws.
            return readKeyPair(fis, password);
        }
        finally
        {
            IOTools.close(fis);
        }
    }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x65;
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
               key = 67;
               break;
            case 1:
               key = 123;
               break;
            case 2:
               key = 87;
               break;
            case 3:
               key = 33;
               break;
            default:
               key = 101;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }
}

/*
 * Gives session-bound handlers a common way to register protocol codecs on a Session and to fetch
 * the account and file system stored in that session's options. Each codec is stored under its
 * numeric type id and under every class it reports.
 */
package com.elrorio.inet;



import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystemSession;

public abstract class AccountBinding implements ConnectionHandler2 {
  private static final String[] strings = {
      decode(toXorChars("")),
      decode(toXorChars(""))
    };

  protected void registerAll(Session binding, ProtocolCodecType[] codecs) {
    for (int i = 0; i < codecs.length; i++) {
      register(binding, codecs[i]);
    }
  }

  /**
   * Both the boxed type id and each reported class map to the same coder, so a later lookup by
   * either key finds it.
   */
  protected void register(Session binding, ProtocolCodecType coder) {
    binding.setOption(new Integer(coder.getTypeId()), coder);
    Class[] types = coder.getClasses();
    for (int i = 0; i < types.length; i++) {
      binding.setOption(types[i], coder);
    }
  }

  /**
   * The cast throws ClassCastException if some other kind of object was stored under this key.
   */
  protected FileSystemSession getFileSystem(Session binding) {
    return (FileSystemSession) binding.getOption(strings[1]);
  }

  protected Account getAccount(Session binding) {
    return (Account) binding.getOption(strings[0]);
  }

  private static char[] toXorChars(String a) {
    char[] b = a.toCharArray();
    if (b.length == 1) {
      b[0] ^= 60;
    }
    return b;
  }

  /**
   * Each char is XORed with a key picked by its position modulo 5, and the result is interned.
   */
  private static String decode(char[] b) {
    for (int i = 0, len = b.length; i < len; i++) {
      b[i] ^= (i % 5) == 0 ? 32 : (i % 5) == 1 ? 36 : (i % 5) == 2 ? 49 : (i % 5) == 3 ? 67 : 60;
    }
    return (new String(b)).intern();
  }
}

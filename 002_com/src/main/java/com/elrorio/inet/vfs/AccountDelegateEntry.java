/*
 * Gives the XML serialization framework a DefaultPersistenceDelegate for the Account class. A
 * java.beans encoder then writes an Account as a constructor call built from five named
 * properties. All the names are kept in delegateNames, which the static block fills once at class
 * initialization.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class AccountDelegateEntry implements DelegateEntry {

    /**
     * Holds six entries. Indexes 0 to 4 are the property names passed to the delegate, and index 5
     * is the class name used by getSupportedClass.
     */
    private static final String[] delegateNames;

    /**
     * The cache is Account's static field accountClass, so this method reads and fills the same
     * slot as any other user of that field.
     */
    public Class getSupportedClass() {
        return Account.accountClass == null? (Account.accountClass = Account.class$(delegateNames[5])) : Account.accountClass;
    }

    /**
     * DefaultPersistenceDelegate uses the array order as the constructor argument order, so
     * reordering the indexes changes which property goes to which parameter. A new delegate is
     * built on each call.
     */
    public PersistenceDelegate getDelegate() {
        return new DefaultPersistenceDelegate(
                new String[]{
                    delegateNames[3],
                    delegateNames[0],
                    delegateNames[2],
                    delegateNames[1],
                    delegateNames[4],
                });
    }

    /**
     * Only a one-character source is changed, by XOR with '&'. The array comes from toCharArray,
     * so decodeString can XOR it in place.
     */
    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '&';
    }
    return charArray;
  }

  // Reverses the XOR applied to the stored string constants.
  private static String decodeString(final char[] array) {
    final int length = array.length;
    for (int i = 0; i < length; i++) {
      int key;
      // The key depends on i % 5. For example, index 6 gives 1, so the key is 'z'.
      switch (i % 5) {
        case 0:
          key = ']';
          break;
        case 1:
          key = 'z';
          break;
        case 2:
          key = '\'';
          break;
        case 3:
          key = '\u0016';
          break;
        default:
          key = '&';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

  static {
        // Each entry is computed once, in the order the indexes above expect.
        delegateNames = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
        };
    }

}

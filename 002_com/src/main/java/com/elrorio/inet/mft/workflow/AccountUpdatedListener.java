/*
 * Routes account update events into the workflow. The constructor binds the instance in
 * EventRegistry under a Class resolved from className, onAccountUpdated forwards events to the
 * inherited handleEvent, and destroy unbinds it under the same cached Class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;

public class AccountUpdatedListener extends WorkflowEventHandler implements AccountUpdatedEventHandler {

  static Class cachedClass;
  // Encoded name of the class resolved by loadClass
  private static final String className = decode(toChars(""));

  public AccountUpdatedListener(MftDomain domain) {
    super(domain);
    // Binding on construction leaves each instance registered until destroy is called.
    EventRegistry.bind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void destroy() {
    EventRegistry.unbind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void onAccountUpdated(AccountUpdatedEvent event) {
    handleEvent(event);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Keeps the ClassNotFoundException as the cause while rethrowing it unchecked from the
      // constructor or destroy.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    // A one-character array is XORed here and again with 127 in decode, so its character is XORed
    // with 27 ^ 127 = 100 in total.
    if (cs.length == 1) {
      cs[0] ^= 0x1b;
    }
    return cs;
  }

  // XORs each character with a key chosen by its position
  private static String decode(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      // Index 7 gives 7 % 5 = 2, so its key is 89.
      switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 104;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 27;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}

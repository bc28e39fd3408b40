/*
 * Delivers current-time events to the workflow handling in WorkflowEventHandler. An instance is
 * bound in EventRegistry while it lives, from its constructor until destroy. It is bound under a
 * Class that is resolved by name once and kept in cachedClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.CurrentTimeEvent;

import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.MftDomain;

public class CurrentTimeListener extends WorkflowEventHandler implements CurrentTimeEventHandler {

  static Class cachedClass;
  // Encoded name of the class resolved by loadClass
  private static final String className = decode(toChars(""));

  public CurrentTimeListener(MftDomain domain) {
    super(domain);
    // The ternary resolves the Class only while cachedClass is still null, then stores it for
    // later calls.
    EventRegistry.bind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void destroy() {
    EventRegistry.unbind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void onCurrentTime(CurrentTimeEvent event) {
    // Each event goes to the inherited handleEvent unchanged.
    handleEvent(event);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    // For a single character, the XOR with 99 here and with 125 at index 0 in decode nets 30.
    if (cs.length == 1) {
      cs[0] ^= 0x63;
    }
    return cs;
  }

  // XORs each character with a key chosen by its position
  private static String decode(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 99;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    // Interning means equal decoded text yields one shared String instance.
    return new String(cs).intern();
  }
}

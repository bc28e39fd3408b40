/*
 * Forwards upload quota exceeded events to the workflow. The constructor binds the instance in
 * EventRegistry under a Class resolved from className, and onQuotaExceeded hands each event to
 * handleEvent. destroy unbinds it using the same cached Class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEventHandler;

public class FileUploadQuotaExceededListener extends WorkflowEventHandler implements FileUploadQuotaExceededEventHandler {

  /**
   * Static, so every instance and every bind or unbind call share one resolved Class.
   */
  static Class cachedClass;
  // Encoded name of the class resolved by loadClass
  private static final String className = decode(toChars(""));

  public FileUploadQuotaExceededListener(MftDomain domain) {
    super(domain);
    EventRegistry.bind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void destroy() {
    EventRegistry.unbind((cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass, this);
  }

  public void onQuotaExceeded(FileUploadQuotaExceededEvent event) {
    handleEvent(event);
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A lookup failure escapes the constructor as NoClassDefFoundError, so no instance gets
      // bound.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      // For a single character, this XOR plus key 82 in decode gives 30 ^ 82 = 76.
      cs[0] ^= 0x1e;
    }
    return cs;
  }

  // XORs each character with a key chosen by its position
  private static String decode(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 82;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 63;
          break;
        default:
          key = 30;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}

/*
 * Denies writes that start at or beyond a configured byte offset. Each WriteEvent reaching the
 * ServiceRequestHandler callback is marked denied with a DirectoryAccessException when its offset
 * is at least maxBytes. The constructor checks the limit, logs, and binds the handler, so checks
 * begin immediately. unbindEvents detaches the handler before the superclass cleanup.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.DirectoryAccessException;
import com.elrorio.inet.vfs.ServiceRequestHandler;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class TransferSizeLimitRule extends AbstractMftComponent implements ServiceRequestHandler {

  private final long maxBytes;

  public TransferSizeLimitRule(MftDomain domain, long maxBytes) {
    super(domain);
    // A negative limit fails the assertion; a limit of zero denies any write whose offset is zero
    // or more.
    Assert.greaterOrEqual(maxBytes, 0L, strings[2]);
    this.maxBytes = maxBytes;
    logger.log(Level.INFO, new StringBuffer().append(strings[1]).append(context).toString());
    bindEvents();
  }

  public long getMaxBytes() {
    return maxBytes;
  }

  public void handle(WriteEvent request) {
    // Inclusive test: with maxBytes 4096, offset 4095 passes and offset 4096 is denied. Only the
    // starting offset is compared, not the amount of data the write carries.
    if (request.getOffset() >= maxBytes)
      request.setDenied(new DirectoryAccessException());
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // The handler class named by strings[0] is resolved on first use and cached in a static field
    // shared by all instances.
    context.bind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[0])) : ruleEventClass, this);
  }

  protected synchronized void unbindEvents() {
    // Unbinds before calling the superclass, the reverse of the order in bindEvents.
    context.unbind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[0])) : ruleEventClass, this);
    super.unbindEvents();
  }

  /**
   * A missing class surfaces as an unchecked NoClassDefFoundError carrying the
   * ClassNotFoundException as its cause.
   */
  static Class loadClass(String className) {
    Class clazz = null;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
    return clazz;
  }
  static Class ruleEventClass;

  // First step of decoding an obfuscated string constant.
  private static char[] xorChars(String s) {
    char chars[] = s.toCharArray();
    // Only a one-character input is changed here.
    if (chars.length == 1)
      chars[0] ^= '$';
    return chars;
  }

  // Second step: XORs each character with a key cycling over five values.
  private static String decodeString(char chars[]) {
    char buffer[];
    // The array is rewritten in place, and the interned result lets equal strings share one
    // instance.
    int length = (buffer = chars).length;
    for (int index = 0; index < length; index++) {
      char ch = buffer[index];
      int keyIndex = index % 5;
      buffer[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 36 : 60 : 6 : 50 : 20));
    }

    return (new String(chars)).intern();
  }
  private static final String strings[];

  static {
    String encoded0 = "";
    String encoded1 = "";
    String encoded2 = "";
    // Decoded once at class load; the positions must match the strings[n] uses above.
    strings = (new String[]{
        decodeString(xorChars(encoded0)), decodeString(xorChars(encoded1)), decodeString(xorChars(encoded2))
    });
  }
}

/*
 * Denies reads that start at or beyond a configured byte offset. Each ReadEvent delivered through
 * the AccessRequestHandler callback is compared with maxSizeBytes and marked denied with a
 * FileAccessException when its offset reaches the limit. The constructor checks and stores the
 * limit, logs, and binds the handler, so checks start at once. unbindEvents detaches the handler
 * before the superclass does its own cleanup.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.FileAccessException;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.AccessRequestHandler;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class FileSizeLimitRule extends AbstractMftComponent implements AccessRequestHandler {

  private final long maxSizeBytes;

  public FileSizeLimitRule(MftDomain domain, long maxSizeBytes) {
    super(domain);
    // A negative limit fails the assertion; a limit of zero denies any read whose offset is zero
    // or more.
    Assert.greaterOrEqual(maxSizeBytes, 0L, strings[0]);
    this.maxSizeBytes = maxSizeBytes;
    logger.log(Level.INFO, new StringBuffer().append(strings[1]).append(context).toString());
    bindEvents();
  }

  public long getMaxSizeBytes() {
    return maxSizeBytes;
  }

  public void denyFileAccess(ReadEvent access) {
    // Inclusive test: with maxSizeBytes 1000, offset 999 passes and offset 1000 is denied. The
    // method only marks the event, and nothing is locked because the limit is final.
    if (access.getOffset() >= maxSizeBytes)
      access.setDenied(new FileAccessException());
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // The handler class named by strings[2] is resolved on first use and cached in a static field
    // shared by all instances.
    context.bind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[2])) : ruleEventClass, this);
  }

  protected synchronized void unbindEvents() {
    // Unbinds before calling the superclass, the reverse of the order in bindEvents.
    context.unbind(ruleEventClass == null ? (ruleEventClass = loadClass(strings[2])) : ruleEventClass, this);
    super.unbindEvents();
  }

  /**
   * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
   * as its cause.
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
    // Only single-character inputs are changed here; such a character is XORed again in
    // decodeString with the key for index 0.
    if (chars.length == 1)
      chars[0] ^= 'd';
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
      buffer[index] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 100 : 47 : 44 : 42 : 41));
    }

    return (new String(chars)).intern();
  }
  private static final String[] strings;

  static {
    String encoded0 = "";
    String encoded1 = "";
    String encoded2 = "";
    // Decoded once at class load; the positions must match the strings[0] to strings[2] uses
    // above.
    strings = (new String[]{
        decodeString(xorChars(encoded0)), decodeString(xorChars(encoded1)), decodeString(xorChars(encoded2))
    });
  }
}

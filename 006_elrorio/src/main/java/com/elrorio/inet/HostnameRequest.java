/*
 * Command that holds one hostname for a session. Its parameter text is a fixed label followed by
 * the hostname, and accept dispatches it to a HostnameRequestVisitor. The class also has a static
 * Class slot and a loadClass helper that wraps ClassNotFoundException in NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class HostnameRequest extends Command {

  private final String hostname;

  /**
   * Static slot for a Class looked up by name; no code in this class assigns it.
   */
  static Class cachedClass;

  public HostnameRequest(Session session, String hostname) {
    super(session);
    Assert.isValidString(hostname);
    // The hostname is checked through Assert.isValidString before it is stored, and the field is
    // final, so a request's hostname never changes.
    this.hostname = hostname;
  }

  public String getHostname() {
    return hostname;
  }

  public String getName() {
        return strings[1];
    }

  public String getParametersString() {
        // The label and hostname are joined directly, with nothing added between them.
        return new StringBuffer().append(strings[0]).append(hostname).toString();
    }

  protected void accept(EventHandler eventHandler) {
    ((HostnameRequestVisitor) eventHandler).onHostnameRequest(this);
  }

/**
 * Rethrows a lookup failure as an unchecked error and keeps the original exception as its cause.
 */
static Class loadClass(String s) {
    try {
        return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().
initCause(classnotfoundexception);
    }
}

private static final String[] strings = {
    decode(toChars("")),
    decode(toChars(""))};

private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 31;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 53;
           break;
       case 1:
           key = 64;
           break;
       case 2:
           key = 29;
           break;
       case 3:
           key = 40;
           break;
       default:
           key = 31;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}

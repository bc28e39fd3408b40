/*
 * Codec whose write produces no output. After checkType accepts the message, write throws an
 * IOException that carries the ErrorPacket's error text, so the error reaches whoever called
 * write. getTargetClass looks up its target class by name once and keeps it in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import com.elrorio.inet.transfer.FileStorage;

import java.io.IOException;

public final class ErrorResponseHandler extends AbstractCodec {

  static Class cachedClass;

  private static final String className = decode(toChars(""));

  public Class getTargetClass() {
    // The first call loads the class by name, and later calls reuse the cached value.
    return cachedClass == null ? cachedClass = loadClass(className) : cachedClass;
  }

  public void write(Message message, FileStorage fileStorage) throws IOException {
    checkType(message);
    // The cast depends on checkType having run first; past that check, throwing is the method's
    // only outcome.
    throw new IOException(((ErrorPacket) message).getErrorMessage());
  }




/**
 * Turns a missing class into an unchecked NoClassDefFoundError that keeps the original exception
 * as its cause, so callers need not catch ClassNotFoundException.
 */
static Class loadClass(String s) {
    try {
        return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().
initCause(classnotfoundexception);
    }
}


private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 78;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 82;
           break;
       case 1:
           key = 44;
           break;
       case 2:
           key = 85;
           break;
       case 3:
           key = 124;
           break;
       default:
           key = 78;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}

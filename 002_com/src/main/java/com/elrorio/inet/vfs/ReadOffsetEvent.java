/*
 * Event that carries a non-negative read offset for a file and account, built on AccountEvent.
 * fire passes the event to each handler as a ReadOffsetListener, then calls assertNotDenied, which
 * may throw PermissionException. The constructor validates the offset through Assert before
 * storing it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ReadOffsetEvent extends AccountEvent {

    /**
     * Not negative once constructed, and final.
     */
    private final long offset;

    private static final String message = decodeString(encodeChars(""));

    public ReadOffsetEvent(EventContext eventContext, Account account, FileEntry file, long offset) {
        super(eventContext, account, file);
        // An offset of 0 passes, and a negative value fails here before the field is set.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }

    /**
     * Returns the same instance, so firing and reading the offset can be chained in one
     * expression.
     */
    public ReadOffsetEvent fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Every handler must implement ReadOffsetListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ReadOffsetListener)eventHandler).handle(this);
    }

    /**
     * Only one-character sources are changed, by XOR with '3'.
     */
    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '3';
    }
    return charArray;
  }

  // Reverses the XOR applied to the stored string constants.
  private static String decodeString(final char[] array) {
    final int length = array.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 'O';
          break;
        case 1:
          key = 'h';
          break;
        case 2:
          key = 'I';
          break;
        case 3:
          key = '\u007f';
          break;
        default:
          key = '3';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

}

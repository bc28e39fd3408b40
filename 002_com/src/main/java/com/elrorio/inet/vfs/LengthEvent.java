/*
 * Event that reports a non-negative length for a file on behalf of an account. fire passes the
 * event to every registered handler, each treated as a LengthListener, and then calls
 * assertNotDenied. A PermissionException from that call stops the caller. The constructor rejects
 * negative lengths through Assert before the field is set.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class LengthEvent extends AccountEvent {

    /**
     * Never negative once construction succeeds, and never changes afterwards.
     */
    private final long length;

    private static final String message = decodeString(encodeChars(""));

    public LengthEvent(EventContext eventContext, Account account, FileEntry file, long length) {
        super(eventContext, account, file);
        // Zero is accepted, and -1 fails the check.
        Assert.greaterOrEqual(length, 0L, message);
        this.length = length;
    }

    /**
     * Returns this so a caller can chain, for example new LengthEvent(ctx, acc, file,
     * n).fire().getLength().
     */
    public LengthEvent fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getLength() {
        return length;
    }

    /**
     * Every handler passed here must implement LengthListener; any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((LengthListener)eventHandler).handle(this);
    }

    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '\u0019';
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
          key = 'u';
          break;
        case 1:
          key = 'K';
          break;
        case 2:
          key = 'S';
          break;
        case 3:
          key = '\u0018';
          break;
        default:
          key = '\u0019';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

}

/*
 * Event that carries a file offset together with a read/write flag, and builds on FileEvent. The
 * constructor hands the account, file and flag to FileEvent, then rejects a negative offset
 * through Assert before storing it. Handlers receive the event through accept as OffsetListener.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.ftp2.FileEvent;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class OffsetEvent extends FileEvent {

    /**
     * Not negative after construction, and fixed for the life of the event.
     */
    private final long offset;

    private static final String message = decodeString(encodeChars(""));

    public OffsetEvent(EventContext eventContext, Account account, FileEntry file, long offset, boolean write) {
        super(eventContext, account, file, write);
        // An offset of 0 is allowed, while -1 fails the check and the field is never assigned.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * A handler that does not implement OffsetListener makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((OffsetListener)eventHandler).handle(this);
    }

    /**
     * Only a one-character source is changed, by XOR with 'Z'.
     */
    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 'Z';
    }
    return charArray;
  }

  // Reverses the XOR applied to the stored string constants.
  private static String decodeString(final char[] array) {
    final int length = array.length;
    for (int i = 0; i < length; i++) {
      int key;
      // The key is chosen by i % 5. For example, i = 4 falls to default and uses 'Z'.
      switch (i % 5) {
        case 0:
          key = '\u0013';
          break;
        case 1:
          key = '\n';
          break;
        case 2:
          key = 'C';
          break;
        case 3:
          key = 'i';
          break;
        default:
          key = 'Z';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

}

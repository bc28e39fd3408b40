/*
 * Base for connection handlers that work a line at a time. handle binds the handler to the event's
 * session, using a class resolved by name on first use as the key. process runs a new ProcessTask
 * over a session, and stripTerminator trims one trailing CRLF or LF from a line buffer. The static
 * strings are built while the class initialises and are read by the constructor and bindTo. The
 * timeout is checked once in the constructor and kept final for subclasses.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class AbstractLineHandler
extends CommonEventContext implements ConnectionHandler2 {

  //~ Static Declarations ********************************************************************************************************************************************

  protected static final String LINE_SEPARATOR = decodeString(toXorChars(""));
  protected static final String EMPTY_STRING   = decodeString(toXorChars(""));

  /**
   * strings[0] names the class that bindTo binds under, and strings[1] is the message given to the
   * timeout assertion.
   */
  private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

  protected static final byte[] EMPTY           = {
    };
  protected static final byte[] NEWLINE         = {
      0xA
    };
  protected static final byte[] CRLF            = {
      0xD, 0xA
    };
  /**
   * LINE_TERMINATORS refers to the same array object as CRLF, not to a separate copy.
   */
  protected static final byte[] LINE_TERMINATORS = CRLF;

  //~ Instance Fields ************************************************************************************************************************************************

  protected final long timeout;

  //~ Static Fields **************************************************************** ****************************************************************************

  static Class loadedClass;

  //~ Constructors ***************************************************************************************************************************************************

  public AbstractLineHandler(long timeout) {
    // Negative timeouts are rejected here; zero passes the check.
    Assert.greaterOrEqual(timeout, 0L, strings[1]);
    this.timeout = timeout;
  }

  //~ Methods ********************************************************************************************************************************************************

  public void handle(RequestEvent event) {
    // handle only binds the handler to the session; it reads no input itself.
    bindTo(event.getSession());
  }

  protected void bindTo(Session associatedSession) {
    // The class named by strings[0] is resolved on the first call and kept in loadedClass; later
    // calls reuse the cached Class. The session then binds this handler under that class.
    associatedSession.bind(loadedClass == null ? (loadedClass = loadClass(strings[0])) : loadedClass, this);
  }

  protected void process(Session associatedSession)
  throws HandleException {
    // Each call creates a new ProcessTask for this handler and session, then runs it; a
    // HandleException from execute reaches the caller.
    new ProcessTask(this, associatedSession).execute();
  }

  protected void stripTerminator(Buffer lineBuffer) {
    // CRLF must be tested first, because a line ending in CR LF also ends in LF, and testing
    // NEWLINE first would leave the CR behind. Example: the 7-byte buffer "abcde\r\n" matches
    // CRLF, so delete(5, 7) leaves "abcde".
    if (lineBuffer.endsWith(CRLF)) {
      lineBuffer.delete((lineBuffer.getLength() - CRLF.length), lineBuffer.getLength());
    } else if (lineBuffer.endsWith(NEWLINE)) {
      // A bare LF is removed on its own. A buffer that ends in neither terminator is left as it
      // is.
      lineBuffer.delete((lineBuffer.getLength() - NEWLINE.length), lineBuffer.getLength());
    }
  }

  /**
   * A ClassNotFoundException is wrapped in a NoClassDefFoundError with the original as its cause.
   * rethrowUnchecked then throws whatever was caught without wrapping it further, so callers get
   * an unchecked error instead of a checked exception.
   */
  static Class loadClass(String name) {
    try {
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError().initCause(ex);
      }
    } catch (Throwable ex) {
      throw rethrowUnchecked(ex);
    }
  }

  //~ Methods ********************************************************************************************************************************************************

   private static char[] toXorChars(String s) {
      // Only a one-character input is changed, by a fixed XOR; any other length is returned as it
      // is, ready for decodeString.
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 82);
      }

      return chars;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString(char[] data) {
      char[] chars = data;

      // Each character is XORed with one of five key values, chosen by its index modulo 5, so the
      // key pattern repeats every five characters. The array is changed in place, and the result
      // is interned so that equal strings share one instance.
      for(int i = 0; i < chars.length; i++) {
         char keyChar;
         switch(i % 5) {
         case 0:
            keyChar = 126;
            break;
         case 1:
            keyChar = 15;
            break;
         case 2:
            keyChar = 122;
            break;
         case 3:
            keyChar = 114;
            break;
         default:
            keyChar = 82;
         }

         chars[i] = (char)(chars[i] ^ keyChar);
      }

      return (new String(chars)).intern();
   }

   // Lets a checked throwable pass through without being declared
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The generic cast is erased at runtime, so the original throwable is thrown unchanged. The
      // declared RuntimeException return type only lets callers write "throw
      // rethrowUnchecked(ex)".
      throw (T) thrown;
   }

}

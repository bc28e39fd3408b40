/*
 * Response carrying one validated string, with the same shape as StringCommand: a constant name,
 * parameter text made of a prefix plus the value, and a static loadClass helper. It differs in
 * dispatch: accept casts the handler to the nested Handler interface declared at the end of the
 * class.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringResponse extends Command {

   //~ Instance Fields ************************************************************************************************************************************************

   private final String value;

   //~ Static Fields **************************************************************** ****************************************************************************

   static Class loadedClass;

   private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

   //~ Constructors ***************************************************************************************************************************************************

   public StringResponse(Session associatedSession, String value) {
      super(associatedSession);
      // The value is stored only after Assert.isValidString accepts it.
      Assert.isValidString(value);
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // The value is appended directly after the strings[1] prefix.
      return strings[1] + value;
   }

   /**
    * Only a handler that implements StringResponse.Handler works here; any other throws
    * ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((Handler) handler).handle(this);
   }

   /**
    * A missing class becomes a NoClassDefFoundError with the original as its cause, and any
    * throwable is rethrown without being declared.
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

   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 106);
      }

      return chars;
   }

   // XOR-decodes an obfuscated string constant
   private static String decodeString(char[] data) {
      char[] chars = data;

      // Five-entry cyclic XOR over the index modulo 5; the result is interned.
      for(int i = 0; i < chars.length; i++) {
         char keyChar;
         switch(i % 5) {
         case 0:
            keyChar = 10;
            break;
         case 1:
            keyChar = 21;
            break;
         case 2:
            keyChar = 34;
            break;
         case 3:
            keyChar = 14;
            break;
         default:
            keyChar = 106;
         }

         chars[i] = (char)(chars[i] ^ keyChar);
      }

      return (new String(chars)).intern();
   }

   // Lets a checked throwable pass through without being declared
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // Erasure makes this cast a no-op, so the caught throwable is thrown unchanged.
      throw (T) thrown;
   }


    /**
     * Callback type used by accept; implementers get the typed StringResponse with no cast of
     * their own.
     */
    public interface Handler extends EventHandler {
        void handle(StringResponse event);
    }
}

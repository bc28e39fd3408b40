/*
 * Turns a source/target message pair into a ProtocolException. When the target's runtime class is
 * exactly the cached error class, the exception comes from ErrorFactory using the target's own
 * localized message. Any other target gives a SourceTargetException that holds both messages.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SourceTargetException;

public class ErrorResponseFactory extends ErrorMapper {

   static Class errorClass;
   private static final String className = decryptString(toXorChars(""));

   /**
    * The check uses Class.equals, so a subclass of the error class falls through to
    * SourceTargetException. The LocalizedMessage casts run only on the matching branch. A null
    * aTarget throws NullPointerException at getClass.
    */
   protected ProtocolException createError(Message aSource, Message aTarget) {
      Class tcl = aTarget.getClass();
      return tcl.equals(errorClass == null ? (errorClass = classForName(className)) : errorClass)
            ? ErrorFactory
                  .fromException((LocalizedMessage) aTarget, ((LocalizedMessage) aTarget).getMessage())
            : new SourceTargetException(aSource, aTarget);
   }

   /**
    * Wraps a failed lookup in NoClassDefFoundError with the original exception as its cause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Adds the XOR with 0x49 only when the input is a single char.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x49;
      }

      return chars;
   }

   /**
    * Cycles five XOR keys by index mod 5 over the array in place and interns the resulting String.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 38;
               break;
            case 1:
               factor = 42;
               break;
            case 2:
               factor = 85;
               break;
            case 3:
               factor = 47;
               break;
            default:
               factor = 73;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}

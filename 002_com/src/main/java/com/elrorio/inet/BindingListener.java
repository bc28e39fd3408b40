/*
 * An abstract listener that binds itself on a Session as soon as it is constructed and removes
 * itself when a ConnectionEvent for that same session arrives. Binding and unbinding both use a
 * Class key that is resolved by name the first time it is needed and then cached in a static
 * field. The constructor and unbind therefore pass the same Class object to the session.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public abstract class BindingListener implements Bindable {

   /**
    * Filled on first use by the constructor or unbind and reused after that; it is package-visible
    * and not final.
    */
   static Class listenerClass;
   protected final Session bus;
   private static final String className = decryptString(toXorChars(""));

   /**
    * A null session fails Assert.notNull before anything is stored. The bind runs inside this
    * constructor, so a subclass's own field initializers have not run yet when the session first
    * holds this listener.
    */
   protected BindingListener(Session aBus) {
      Assert.notNull(aBus);
      bus = aBus;
      bus.bind(
            listenerClass == null
                  ? (listenerClass = BindingListener.classForName(className))
                  : listenerClass, this
      );
   }

   /**
    * Identity comparison: an event from any other Session object is ignored, even if that session
    * is equal by value.
    */
   public void handle(ConnectionEvent aEvent) {
      if (aEvent.getSession() != bus) {
         return;
      }

      unbind();
   }

   public void unbind() {
      bus
            .unbind(
                  listenerClass == null
                        ? (listenerClass = BindingListener.classForName(className))
                        : listenerClass, this
            );
   }

   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError and keeps it as the cause, so a missing
    * class reaches the constructor or unbind as an unchecked Error.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Only an input of exactly one char gets the extra XOR with 0xc; input of any other length
    * comes back as its plain char array.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0xc;
      }

      return chars;
   }

   /**
    * XORs each char in place with one of five keys chosen by index mod 5, so indices 0 and 5 share
    * a key and index 7 takes the case-2 key. The result is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 18;
               break;
            case 1:
               factor = 101;
               break;
            case 2:
               factor = 111;
               break;
            case 3:
               factor = 30;
               break;
            default:
               factor = 12;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}

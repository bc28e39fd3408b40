/*
 * Registers itself with EventRegistry when constructed, under a Class looked up from a name that
 * prepare and decode derive at class initialization. It forwards password-change events from
 * handle to the inherited dispatch. eventType caches the looked-up Class for the constructor and
 * destroy of every instance. destroy must run to remove the binding again.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;

public class UserPasswordChangedListener extends Workflow implements UserPasswordChangedEvent.Handler {
   private static final String eventClassName = decode(prepare(""));
   static Class eventType;

   public UserPasswordChangedListener(MftDomain domain) {
      super(domain);
      EventRegistry.bind(eventType == null ? (eventType = loadClass(eventClassName)) : eventType, this);
   }

   public void destroy() {
      // Using the cached Class keeps the unbind key the same object that bind registered.
      EventRegistry.unbind(eventType == null ? (eventType = loadClass(eventClassName)) : eventType, this);
   }

   public void handle(UserPasswordChangedEvent event) {
      this.dispatch(event);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   private static char[] prepare(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1) {
         cs[0] ^= 0x56;
      }
      return cs;
   }

   // Removes the repeating five-value XOR mask from the event class name.
   private static String decode(char[] cs) {
      for (int i = 0; i < cs.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 121;
               break;
            case 1:
               key = 69;
               break;
            case 2:
               key = 106;
               break;
            case 3:
               key = 111;
               break;
            default:
               key = 86;
               break;
         }
         cs[i] = (char) (cs[i] ^ key);
      }
      // intern returns the pooled copy of the name, so each decoded name is held as a single
      // canonical String.
      return new String(cs).intern();
   }
}

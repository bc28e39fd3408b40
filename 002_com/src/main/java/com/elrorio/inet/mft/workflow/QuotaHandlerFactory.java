/*
 * Tells the workflow factory base which event class it serves and builds the workflow for it.
 * matchesType compares a candidate class with a Class resolved from a name that prepare and decode
 * compute at class initialization. The resolved Class is cached in the static eventType. For a
 * match, createHandler returns a fresh EmailFileRetrievedEventHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class QuotaHandlerFactory extends AbstractWorkflowFactory {
   private static final String eventClassName = decode(prepare(""));
   static Class eventType;

   public QuotaHandlerFactory(EventContext eventContext) {
      super(eventContext);
   }

   protected boolean matchesType(Class eventClass) {
      // This is an identity comparison, so a subclass of the resolved class, or a same-named class
      // from another loader, does not match.
      return eventClass == (eventType == null ? (eventType = loadClass(eventClassName)) : eventType);
   }

   protected Workflow createHandler(MftDomain d) {
      return new EmailFileRetrievedEventHandler(d);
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
         cs[0] ^= 0x7d;
      }
      return cs;
   }

   // Removes the repeating five-value XOR mask from the event class name.
   private static String decode(char[] cs) {
      for (int i = 0; i < cs.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 19;
               break;
            case 1:
               key = 121;
               break;
            case 2:
               key = 90;
               break;
            case 3:
               key = 75;
               break;
            default:
               key = 125;
               break;
         }
         cs[i] = (char) (cs[i] ^ key);
      }
      return new String(cs).intern();
   }
}

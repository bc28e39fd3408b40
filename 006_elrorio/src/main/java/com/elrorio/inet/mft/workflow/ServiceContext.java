/*
 * Accepts exactly one event class and creates a FileAddedListenerWorkflow for a domain; the class
 * is resolved from an XOR-decoded name on the first accepts call and cached for later calls.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ServiceContext extends AbstractWorkflowListener {

   public ServiceContext(EventContext context) {
      super(context);
   }

   protected boolean accepts(Class cls) {
      return cls == (cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass);
   }

   /**
    * Returns a fresh task each call; nothing here keeps or reuses it.
    */
   protected WorkflowTask createTask(MftDomain domain) {
      return new FileAddedListenerWorkflow(domain);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   static Class cachedClass;
   private static final String className = xorToString(xorToChars(""));

   private static char[] xorToChars(String encoded) {
      char[] data = encoded.toCharArray();
      if (data.length == 1) {
         // Applied only when the input has exactly one character.
         data[0] ^= (char) 55;
      }
      return data;
   }

   // Decodes the characters with a repeating five-key XOR
   private static String xorToString(char[] encoded) {
      int len = encoded.length;
      char[] data = encoded;

      for (int i = 0; i < len; i++) {
         data[i] ^= (char) (switch (i % 5) {
            case 0 -> 57;
            case 1 -> 56;
            case 2 -> 113;
            case 3 -> 4;
            default -> 55;
         });
      }

      // Interning returns the canonical String instance for the decoded name.
      return new String(data).intern();
   }
}

/*
 * Routes trigger error events into a workflow task: the constructor binds the task in its context
 * under a class resolved from an XOR-decoded name, handle forwards each error event to onEvent,
 * and destroy unbinds under the cached class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;

public class TriggerWorkflowListener extends WorkflowTask implements TriggerErrorHandler {

   public TriggerWorkflowListener(MftDomain domain) {
      super(domain);
      this.context.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
   }

   @Override
   public void destroy() {
      this.context.unbind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
   }

   /**
    * Synchronized on this task, so concurrent adds run one at a time; each added trigger has error
    * events switched off after the base registration.
    */
   public synchronized void addTrigger(Trigger trigger) {
      super.addTrigger(trigger);
      trigger.setAllowErrorEvent(false);
   }

   public void handle(TriggerErrorEvent trigger) {
      this.onEvent((Event) trigger);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // Converts the checked lookup failure into an Error, so the constructor throws no checked
         // exception.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   static Class cachedClass;
   private static final String className = xorToString(xorToChars(""));

   private static char[] xorToChars(String encoded) {
      char[] data = encoded.toCharArray();
      if (data.length == 1) {
         data[0] ^= (char) 99;
      }
      return data;
   }

   // Decodes the characters with a repeating five-key XOR
   private static String xorToString(char[] encoded) {
      int len = encoded.length;
      char[] data = encoded;

      for (int i = 0; i < len; i++) {
         // Five keys repeat by index, so index 10 wraps to key 61.
         data[i] ^= (char) (switch (i % 5) {
            case 0 -> 61;
            case 1 -> 114;
            case 2 -> 83;
            case 3 -> 114;
            default -> 99;
         });
      }

      return new String(data).intern();
   }
}

/*
 * Feeds external file download events into a workflow task: construction binds the task in the
 * context under a class resolved from an XOR-decoded name, onExternalFileDownload hands each event
 * to onEvent as a plain Event, and destroy unbinds under that same class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;

public class ExternalFileDownloadListener extends WorkflowTask implements ExternalFileDownloadHandler {
   public ExternalFileDownloadListener(MftDomain domain) {
      super(domain);
      // The resolved Class is kept in a static field, so later instances and destroy reuse it
      // without another lookup.
      this.context.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
   }

   @Override
   public void destroy() {
      this.context.unbind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
   }

   @Override
   public void onExternalFileDownload(ExternalFileDownloadEvent fdEvent) {
      this.onEvent((Event) fdEvent);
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
      // Only a single-character input gets this extra XOR with 8 before the five-key pass.
      if (data.length == 1) {
         data[0] ^= (char) 8;
      }
      return data;
   }

   // Decodes the characters with a repeating five-key XOR
   private static String xorToString(char[] encoded) {
      int len = encoded.length;
      char[] data = encoded;

      for (int i = 0; i < len; i++) {
         // Keys cycle per index: index 5 wraps to key 90, and index 9 uses the default key 8.
         data[i] ^= (char) (switch (i % 5) {
            case 0 -> 90;
            case 1 -> 112;
            case 2 -> 82;
            case 3 -> 55;
            default -> 8;
         });
      }

      return new String(data).intern();
   }
}

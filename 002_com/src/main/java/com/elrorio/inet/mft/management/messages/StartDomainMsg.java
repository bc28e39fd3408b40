package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StartDomainMsg extends ManagerMsg {
   private final String domainName;
   static Class messageClass;
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public static StartDomainMsg createOutgoing(Session session, String domainName) {
      return new StartDomainMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
   }

   public StartDomainMsg(Session session, long messageId, String domainName) {
      super(session, messageId);
      Assert.notNull(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      return (new StringBuffer()).append(strings[1]).append(this.id).toString();
   }

   protected void accept(EventHandler handler) {
      ((StartDomainMsg$Handler)handler).handle(this);
   }

   static Class classForName(String name) {
      try {
         try {
            return Class.forName(name);
         } catch (ClassNotFoundException e) {
            throw (new NoClassDefFoundError()).initCause(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 49);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 44;
            break;
         case 1:
            key = 119;
            break;
         case 2:
            key = 70;
            break;
         case 3:
            key = 20;
            break;
         default:
            key = 49;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}

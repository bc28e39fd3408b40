package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
   private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   public int getMessageType() {
      return 26;
   }

   public Class getMessageClass() {
      return GetFailoverServiceConfigurationMsg.cachedClass == null?(GetFailoverServiceConfigurationMsg.cachedClass = GetFailoverServiceConfigurationMsg.loadClass(strings[1])):GetFailoverServiceConfigurationMsg.cachedClass;
   }

   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
   }

   public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
      return new GetFailoverServiceConfigurationMsg(session, id);
   }

   // Applies the single-character mask before the cyclic XOR decoding.
   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 76);
      }

      return chars;
   }

   // Decodes the characters with a five-byte repeating XOR key.
   private static String xorDecode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int slot = i % 5;
         byte key;
         switch(slot) {
         case 0:
            key = 96;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 118;
            break;
         case 3:
            key = 36;
            break;
         default:
            key = 76;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}

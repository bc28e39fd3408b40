package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg$Assembler implements ManagerMsgAssembler {
   private static final String[] texts = new String[]{decode(toChars("")), decode(toChars(""))};

   public int getMessageType() {
      return 5;
   }

   public Class getMessageClass() {
      return HeartBeatMsg.heartBeatMsgClass == null?(HeartBeatMsg.heartBeatMsgClass = HeartBeatMsg.loadClass(texts[1])):HeartBeatMsg.heartBeatMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      Assert.areEqual(this.getMessageClass(), msg.getClass(), texts[0]);
   }

   public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      return new HeartBeatMsg(session, id);
   }

   private static String decode(char[] cipherText) {
      int length = cipherText.length;
      char[] text = cipherText;

      for(int i = 0; (length = length) > i; ++i) {
         char[] chars = text;
         int index = i;
         char c = text[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 105;
            break;
         case 1:
            key = 57;
            break;
         case 2:
            key = 75;
            break;
         case 3:
            key = 75;
            break;
         default:
            key = 59;
         }

         chars[index] = (char)(c ^ key);
      }

      return (new String(text)).intern();
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 59;
      }

      return chars;
   }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler implements ManagerMsgAssembler {
   private static final String[] texts = new String[]{decode(toChars("")), decode(toChars(""))};

   public int getMessageType() {
      return 150;
   }

   public Class getMessageClass() {
      return KickUserMsg.kickUserMsgClass == null?(KickUserMsg.kickUserMsgClass = KickUserMsg.loadClass(texts[1])):KickUserMsg.kickUserMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      KickUserMsg kickUserMsg = (KickUserMsg)msg;
      BytesCodec2.writeString(kickUserMsg.getDomainName(), texts[0], stream);
      BytesCodec2.writeString(kickUserMsg.getAccountName(), texts[0], stream);
      BooleanValue.writeBoolean(kickUserMsg.getDisableAccount(), stream);
   }

   public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      String domainName = BytesCodec2.readString(stream, texts[0]);
      String accountName = BytesCodec2.readString(stream, texts[0]);
      boolean disableAccount = BooleanValue.readBoolean(stream);
      return new KickUserMsg(session, id, domainName, accountName, disableAccount);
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
            key = 3;
            break;
         case 1:
            key = 101;
            break;
         case 2:
            key = 115;
            break;
         case 3:
            key = 39;
            break;
         default:
            key = 55;
         }

         chars[index] = (char)(c ^ key);
      }

      return (new String(text)).intern();
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 55;
      }

      return chars;
   }
}

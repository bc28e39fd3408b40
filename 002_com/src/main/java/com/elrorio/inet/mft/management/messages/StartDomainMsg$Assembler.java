package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg$Assembler implements ManagerMsgAssembler {
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public int getMessageType() {
      return 110;
   }

   public Class getMessageClass() {
      return StartDomainMsg.messageClass == null ? (StartDomainMsg.messageClass = StartDomainMsg.classForName(strings[1])) : StartDomainMsg.messageClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      BytesCodec.writeString(((StartDomainMsg)msg).getDomainName(), strings[0], stream);
   }

   public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
      String domainName = BytesCodec.readString(stream, strings[0]);
      return new StartDomainMsg(session, messageId, domainName);
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 59);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 45;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 103;
            break;
         case 3:
            key = 112;
            break;
         default:
            key = 59;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler implements ManagerMsgAssembler {
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public int getMessageType() {
      return 134;
   }

   public Class getMessageClass() {
      return SetTransportServicesMsg.messageClass == null ? (SetTransportServicesMsg.messageClass = SetTransportServicesMsg.classForName(strings[1])) : SetTransportServicesMsg.messageClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      SetTransportServicesMsg message = (SetTransportServicesMsg)msg;
      BytesCodec.writeString(message.getDomainName(), strings[0], stream);
      XmlObjectAssembler.store(message.getDescriptors(), stream);
      XmlObjectAssembler.store(message.getConfigurations(), stream);
   }

   public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
      String domainName = BytesCodec.readString(stream, strings[0]);
      ServiceDescriptor[] descriptors = (ServiceDescriptor[])((ServiceDescriptor[])XmlObjectAssembler.restore(stream));
      Configuration[] configurations = (Configuration[])((Configuration[])XmlObjectAssembler.restore(stream));
      return new SetTransportServicesMsg(session, messageId, domainName, descriptors, configurations);
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 80);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 121;
            break;
         case 1:
            key = 62;
            break;
         case 2:
            key = 62;
            break;
         case 3:
            key = 31;
            break;
         default:
            key = 80;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {
   private static final String className = decodeString(stringToChars(""));

   public int getMessageType() {
      return 12;
   }

   public Class getMessageClass() {
      return SetWebConfigurationMsg.messageClass == null ? (SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.classForName(className)) : SetWebConfigurationMsg.messageClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      SetWebConfigurationMsg message = (SetWebConfigurationMsg)msg;
      XmlObjectAssembler.store(message.getConfiguration(), stream);
      XmlObjectAssembler.store(message.getResources(), stream);
      BytesCodec.writeBytes(message.getLogoData(), stream);
   }

   public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
      WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(stream);
      TaggedProperties[] resources = (TaggedProperties[])((TaggedProperties[])XmlObjectAssembler.restore(stream));
      byte[] logoData = BytesCodec.readBytes(stream);
      return new SetWebConfigurationMsg(session, messageId, configuration, resources, logoData);
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 74);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 11;
            break;
         case 1:
            key = 71;
            break;
         case 2:
            key = 8;
            break;
         case 3:
            key = 119;
            break;
         default:
            key = 74;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }
}

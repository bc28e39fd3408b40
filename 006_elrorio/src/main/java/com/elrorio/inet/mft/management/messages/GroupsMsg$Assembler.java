package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg$Assembler implements ManagerMsgAssembler {
   private static final String lookupName = decode(toChars(""));

   public int getMessageType() {
      return 51;
   }

   public Class getMessageClass() {
      return GroupsMsg.groupsMsgClass == null?(GroupsMsg.groupsMsgClass = GroupsMsg.loadClass(lookupName)):GroupsMsg.groupsMsgClass;
   }

   public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      XmlObjectAssembler.store(((GroupsMsg)msg).getGroups(), stream);
   }

   public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      Group[] groups = (Group[])((Group[])XmlObjectAssembler.restore(stream));
      return new GroupsMsg(session, id, groups);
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
            key = 48;
            break;
         case 1:
            key = 119;
            break;
         case 2:
            key = 59;
            break;
         case 3:
            key = 2;
            break;
         default:
            key = 75;
         }

         chars[index] = (char)(c ^ key);
      }

      return (new String(text)).intern();
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 75;
      }

      return chars;
   }
}

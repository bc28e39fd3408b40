package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler implements ManagerMsgAssembler {

  //~ Static fields/initializers ---------------------------------------------------------------------------------

  private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

  //~ Methods ----------------------------------------------------------------------------------------------------

  public int getMessageType() {
      return 61;
  }

  public Class getMessageClass() {
      try {
          return Class.forName(strings[0]);
      } catch (ClassNotFoundException exc) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
      }
  }

  public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      DeleteResourceMsg typedMsg = (DeleteResourceMsg)msg;
      BytesCodec2.writeString(typedMsg.getDomainName(), strings[1], stream);
      BytesCodec2.writeString(typedMsg.getResourceName(), strings[1], stream);
  }

  public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      String domainName = BytesCodec2.readString(stream, strings[1]);
      String resourceName = BytesCodec2.readString(stream, strings[1]);
      return new DeleteResourceMsg(session, id, domainName, resourceName);
  }

  // Decodes the obfuscated string constants.
  private static char[] toScrambledChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0x45;
      }
      return chars;
  }

  private static String unscramble(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 22;
                  break;
              case 1:
                  key = 12;
                  break;
              case 2:
                  key = 4;
                  break;
              case 3:
                  key = 58;
                  break;
              default:
                  key = 69;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
  }
}

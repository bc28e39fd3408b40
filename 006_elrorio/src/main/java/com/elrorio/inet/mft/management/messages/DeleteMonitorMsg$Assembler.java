package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteMonitorMsg$Assembler implements ManagerMsgAssembler {

  //~ Static fields/initializers ---------------------------------------------------------------------------------

  private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

  //~ Methods ----------------------------------------------------------------------------------------------------

  public int getMessageType() {
      return 141;
  }

  public Class getMessageClass() {
      try {
          return Class.forName(strings[1]);
      } catch (ClassNotFoundException exc) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
      }
  }

  public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      DeleteMonitorMsg typedMsg = (DeleteMonitorMsg)msg;
      BytesCodec2.writeString(typedMsg.getDomainName(), strings[0], stream);
      BytesCodec2.writeString(typedMsg.getMonitorName(), strings[0], stream);
  }

  public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      String domainName = BytesCodec2.readString(stream, strings[0]);
      String monitorName = BytesCodec2.readString(stream, strings[0]);
      return new DeleteMonitorMsg(session, id, domainName, monitorName);
  }

  // Decodes the obfuscated string constants.
  private static char[] toScrambledChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0x62;
      }
      return chars;
  }

  private static String unscramble(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 54;
                  break;
              case 1:
                  key = 115;
                  break;
              case 2:
                  key = 19;
                  break;
              case 3:
                  key = 16;
                  break;
              default:
                  key = 98;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
  }
}

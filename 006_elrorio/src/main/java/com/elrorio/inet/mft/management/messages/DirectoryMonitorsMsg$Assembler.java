package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {

  //~ Static fields/initializers ---------------------------------------------------------------------------------
  private static final String className = unscramble(toScrambledChars(""));

  //~ Methods ----------------------------------------------------------------------------------------------------

  public int getMessageType() {
      return 152;
  }

  public Class getMessageClass() {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException exc) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
      }
  }

  public void store(ManagerMsg msg, OutputStream stream) throws IOException {
      DirectoryMonitorsMsg typedMsg = (DirectoryMonitorsMsg)msg;
      XmlObjectAssembler.store(typedMsg.getMonitors(), stream);
  }

  public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
      DirectoryMonitor[] monitors = (DirectoryMonitor[])(DirectoryMonitor[])XmlObjectAssembler.restore(stream);
      return new DirectoryMonitorsMsg(session, id, monitors);
  }

  // Decodes the obfuscated string constants.
  private static char[] toScrambledChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0x65;
      }
      return chars;
  }

  private static String unscramble(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 82;
                  break;
              case 1:
                  key = 115;
                  break;
              case 2:
                  key = 115;
                  break;
              case 3:
                  key = 99;
                  break;
              default:
                  key = 101;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
  }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 70;
    }

    public Class getMessageClass() {
        return GetLogMsg.cachedClass == null ? (GetLogMsg.cachedClass = GetLogMsg.loadClass(strings[0])) : GetLogMsg.cachedClass;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        GetLogMsg msg = (GetLogMsg) message;
        BytesCodec2.writeString(msg.getDomainName(), strings[1], os);
        UnsignedInt.writeUInt(msg.getLines(), os);
    }

    public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
    	String domainName = BytesCodec2.readString(is, strings[1]);
        int lines = (int) UnsignedInt.readUInt(is);
        return new GetLogMsg(s, id, domainName, lines);
    }

    private static final String[] strings;

    static {
        strings = new String[]{
    			""
    		,
    			""
        };
    	for (int i = 0; i < strings.length; i++) strings[i] = decryptString(xorChars(strings[i]));
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String s) {
        char[] achar = s.toCharArray();
        if (achar.length == 1) achar[0] ^= 0x14;
        return achar;
    }

    // XORs each character with a key that repeats every five positions
    private static String decryptString(char[] achar) {
      int i = 0;
      char[] achar1 = achar;
      int j = achar.length;
      do {
        if (j <= i)
          break;
        char c = achar1[i];
      switch (i % 5) {
        case 0: // '\0'
          c ^= 0x26;
          break;

        case 1: // '\001'
          c ^= 0x19;
          break;

        case 2: // '\002'
          c ^= 0x11;
          break;

        case 3: // '\003'
          c ^= 0x43;
          break;

        default:
          c ^= 0x14;
          break;
        }
        achar1[i] = c;
        i++;
      } while (true);
      return (new String(achar1)).intern();
    }
}

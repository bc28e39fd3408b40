package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetGroupsMsg extends ManagerMsg {
    private final String domainName;
    static Class messageClass;

    public static GetGroupsMsg createOutgoing(Session session, String domainName) {
        long msgId = new GetIdRequest(session).fire().getId();
        return new GetGroupsMsg(session, msgId, domainName);
    }

    public GetGroupsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        return encodedStrings[1] + id;
    }

    protected void accept(EventHandler handler) {
        ((GetGroupsMsg.Handler)handler).handle(this);
    }

    static Class loadClass(String s) {
    
      try {
        try
        {
          return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
          throw new NoClassDefFoundError().initCause(classnotfoundexception);
        }
      }
      catch (Throwable undeclaredthrowable)
      {
        throw rethrow(undeclaredthrowable);
      }
    }

    private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x26;
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char xor = 0x26;
            switch(i % 5) {
                case 0 : xor = 0x1D; break;
                case 1 : xor = 0x40; break;
                case 2 : xor = 0x5F; break;
                case 3 : xor = 0x5E; break;
                default: break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler
    {
      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
      };

      public int getMessageType()
      {
        return 50;
      }

      public Class getMessageClass()
      {
        if (GetGroupsMsg.messageClass == null)
        {
          GetGroupsMsg.messageClass = GetGroupsMsg.loadClass(encodedStrings[1]);
        }
        return GetGroupsMsg.messageClass;
      }

      public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
      {
        GetGroupsMsg getgroupsmsg = (GetGroupsMsg) managermsg;
        BytesCodec2.writeString(getgroupsmsg.getDomainName(), encodedStrings[0], outputstream);
      }

      public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
      {
        String domainName = BytesCodec2.readString(inputstream, encodedStrings[0]);
        return new GetGroupsMsg(session, id, domainName);
      }

      private static char[] toXorChars(String s)
      {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
          ac[0] = (char) (0x6a ^ ac[0]);
        }
        return ac;
      }

      // Decodes the XOR-obfuscated string constants.
      private static String decodeString(char ac[])
      {
        for (int i = 0, j = ac.length; i < j; i++)
        {
          char c = '\u006A';
          switch (i % 5)
          {
          case 0:
            c = '\u0077';
            break;
          case 1:
            c = '\u0005';
            break;
          case 2:
            c = '\u006a';
            break;
          case 3:
            c = '\u0044';
            break;
          case 4:
            c = '\u006a';
            break;
          default:
            break;
          }

          ac[i] = (char) (ac[i] ^ c);

        }
        return (new String(ac)).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(GetGroupsMsg event);
    }
}

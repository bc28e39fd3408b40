package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetLogMsg extends ManagerMsg {
    private final String domainName;
    private final int lines;
    static Class messageClass;

    public static GetLogMsg createOutgoing(Session session, String domainName, int lines) {
        long msgId = new GetIdRequest(session).fire().getId();
        return new GetLogMsg(session, msgId, domainName, lines);
    }

    public GetLogMsg(Session session, long id, String domainName, int lines) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.greaterOrEqual(lines, 0L, encodedStrings[3]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    public String getName() {
        return encodedStrings[4];
    }

    public String getParametersString() {
        return encodedStrings[2] + id + encodedStrings[0] + domainName + encodedStrings[1] + lines;
    }
  
    protected void accept(EventHandler eventhandler)
    {
      ((GetLogMsg$Handler)eventhandler).handle(this);
    }

    static Class loadClass(String s) {
        try { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError().initCause(ex);}}
        catch (Throwable t) {throw rethrow(t);}
    }

    private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6C;
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char xor = 0x6C;
            switch(i % 5) {
                case 0 : xor = 0x7D; break;
                case 1 : xor = 0x57; break;
                case 2 : xor = 0x25; break;
                case 3 : xor = 0x5C; break;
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
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDomainsMsg extends ManagerMsg {

    static Class messageClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static GetDomainsMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetDomainsMsg(session, id);
    }

    public GetDomainsMsg(Session session, long id) { super(session, id); }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(id);
        return sb.toString();
    }

    public String getName() {
        return strings[1];
    }

    protected void accept(EventHandler handler) {
        ((GetDomainsMsg$Handler)handler).handle(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

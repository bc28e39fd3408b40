package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDefaultConfigurationsMsg extends ManagerMsg {

    public static GetDefaultConfigurationsMsg createOutgoing(Session session) {
        return new GetDefaultConfigurationsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDefaultConfigurationsMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((GetDefaultConfigurationsMsg$Handler)handler).handle(this);
    }

    private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };
    static Class
            messageClass;

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String string) {
        char[] cs = string.toCharArray();

        if (cs.length == 1) { cs[0] ^= 0x20; }

        return cs;
    }

    // decodes a string constant with a repeating five-value XOR key
    private static String xorToString(char[] cs) {
        int _length = cs.length;

        for (int _i = 0; _length > _i; ++_i) {
            int offset;
            switch (_i % 5) {
            case 0: offset = 77; break;
            case 1: offset = 99; break;
            case 2: offset = 39; break;
            case 3: offset = 85; break;
            default: offset = 32; break;
            }
            cs[_i] = (char) (cs[_i] ^ offset);
        }

        return new String(cs).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg extends ManagerMsg {

    public static QuitMsg createOutgoing(Session session) {
        return new QuitMsg(session, new GetIdRequest(session).fire().getId());
    }

    public QuitMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + id;
    }

    protected void accept(EventHandler handler) {
        ((QuitMsg$Handler) handler).handle(this);
    }

    static Class messageClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    private static char[] decodeChars(final String str) {
        char[] data = str.toCharArray();
        if (data.length==1) {
            data[0]^=0xf;
        }
        return data;
    }

    private static String decodeString(final char[] chars) {
        final char[] data = chars;
        for (int i = 0; i < data.length; i++) data[i]^=(new int[]{0x18, 0x27, 0x33, 0x56, 0xf})[i%5];
        return new String(data).intern();
    }
}

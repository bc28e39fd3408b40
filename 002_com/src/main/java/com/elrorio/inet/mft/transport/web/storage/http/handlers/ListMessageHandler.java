package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;

/**
 * Handles events occurring when listing / refreshing items in directory browser.
 */
public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {

    static Class listMsgClass;
    static Class refreshMsgClass;

    private static final String[] encodedStrings = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars("")),
        /* 3 */ decode(toChars("")),
        /* 4 */ decode(toChars(""))
    };

    @Override
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.setOption(encodedStrings[3], listMsgClass == null ? (listMsgClass = loadClass(encodedStrings[2])) : listMsgClass);
        session.bind(listMsgClass == null ? (listMsgClass = loadClass(encodedStrings[2])) : listMsgClass, this);

        session.setOption(encodedStrings[1], refreshMsgClass == null ? (refreshMsgClass = loadClass(encodedStrings[4])) : refreshMsgClass);
        session.bind(refreshMsgClass == null ? (refreshMsgClass = loadClass(encodedStrings[4])) : refreshMsgClass, this);
    }

    @Override
    public void handle(ListMsg message) {
        createListView(encodedStrings[0], message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Converts masked text to characters; single-character values get an extra XOR.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Restores a string masked with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

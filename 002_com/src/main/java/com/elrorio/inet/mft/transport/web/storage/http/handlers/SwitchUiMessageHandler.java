package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.Event;

/**
 * Handles switch UI view event.
 */
public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    static Class switchUiMsgClass;

    private static final String[] encodedStrings = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars("")),
        /* 2 */ decode(toChars("")),
        /* 3 */ decode(toChars("")),
        /* 4 */ decode(toChars("")),
        /* 5 */ decode(toChars("")),
        /* 6 */ decode(toChars("")),
        /* 7 */ decode(toChars("")),
        /* 8 */ decode(toChars(""))
    };

    @Override
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.setOption(encodedStrings[1], switchUiMsgClass == null ? (switchUiMsgClass = loadClass(encodedStrings[0])) : switchUiMsgClass);
        session.bind(switchUiMsgClass == null ? (switchUiMsgClass = loadClass(encodedStrings[0])) : switchUiMsgClass, this);
    }

    @Override
    public void handle(SwitchUiMsg message) {
        int count = AbstractMessageHandler.counter;
        RequestContext requestContext = message.getRequestContext();
        AuthToken authentication = requestContext.getAuthentication();

        View view = new RedirectView(encodedStrings[8]);
        view.addObject(encodedStrings[2], authentication.getDomain());
        view.addObject(encodedStrings[6], authentication.getUsername());
        view.addObject(encodedStrings[5], authentication.getPassword());
        view.addObject(encodedStrings[4], encodedStrings[1]);
        view.addObject(encodedStrings[7], encodedStrings[3]);

        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (Event.enabled) {
            count++;
            AbstractMessageHandler.counter = count;
        }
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
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // Restores a string masked with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

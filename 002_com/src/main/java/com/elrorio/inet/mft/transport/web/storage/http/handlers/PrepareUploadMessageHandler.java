package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadPreparingView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg;

/**
 * Handles upload preparation requests.
 */
public class PrepareUploadMessageHandler extends AbstractMessageHandler implements PrepareUploadMsg.Handler {

    static Class prepareUploadMsgClass;

    private static final String[] encodedStrings = {
        /* 0 */ decode(toChars("")),
        /* 1 */ decode(toChars(""))
    };

    @Override
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        session.setOption(encodedStrings[0], prepareUploadMsgClass == null ? (prepareUploadMsgClass = loadClass(encodedStrings[1])) : prepareUploadMsgClass);
        session.bind(prepareUploadMsgClass == null ? (prepareUploadMsgClass = loadClass(encodedStrings[1])) : prepareUploadMsgClass, this);
    }

    @Override
    public void handle(PrepareUploadMsg message) {
        View upload = isAuthenticated(message.getRequestContext()) ? new UploadPreparingView() : new UploadErrorView();
        upload.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private boolean isAuthenticated(RequestContext requestContext) {
        return requestContext.getAuthentication() != null;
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
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // Restores a string masked with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

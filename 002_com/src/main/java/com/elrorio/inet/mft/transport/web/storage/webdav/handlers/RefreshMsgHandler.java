/*
 * Answers refresh messages by rendering a view built by createAppletView, with no status or error
 * handling of its own. handle(MessageEvent) loads the message class by name, records it as a
 * session option and binds this handler to it, so that later messages of that class reach
 * handle(RefreshMsg). The class name, the option key and the view name are decoded once, when the
 * class initialises.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {
    /**
     * The first null check fills refreshMsgClass, and the second takes the cached value, so
     * setOption and bind receive the same Class. If loading fails, NoClassDefFoundError propagates
     * and nothing is registered.
     */
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        Class msgClass;

        if (refreshMsgClass == null)
            msgClass = refreshMsgClass = classForName(decodedStrings[0]);
        else
            msgClass = refreshMsgClass;
        session.setOption(decodedStrings[1], msgClass);
        if (refreshMsgClass == null)
            msgClass = refreshMsgClass = classForName(decodedStrings[0]);
        else
            msgClass = refreshMsgClass;
        session.bind(msgClass, this);
    }

    public void handle(RefreshMsg refreshmsg)
    {
        HttpServletRequest request = refreshmsg.getRequest();
        HttpServletResponse response = refreshmsg.getResponse();
        // The inherited createAppletView receives the view name from decodedStrings[2] together
        // with the message itself.
        View view = createAppletView(decodedStrings[2], refreshmsg);
        view.render(request, response);
        // The message is marked handled only after render returns; an exception from render
        // propagates without reaching this line.
        refreshmsg.setHandled();
    }

    /**
     * Converts the checked lookup failure into an unchecked error that carries the original as its
     * cause.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Prepares an encoded constant: a single-character string gets an extra XOR on its first char.
    private static char[] toCharsForDecode(String s) {
        // Returns a fresh array that decodeString overwrites; inputs whose length is not one are
        // left as they are.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 'l';
        }
        return chars;
    }

    // Decodes a constant by XOR-ing each character with a five-value rotating key.
    private static String decodeString(char input[])
    {
        // Position j uses the key for j % 5, so indices 0 and 5 share a key. Changes are made in
        // the caller's array and the result is interned.
        char chars[] = input;
        int i = chars.length;
        int j = 0;
        do
        {
            if (i <= j)
            {
                return (new String(chars)).intern();
            }
            char buffer[] = chars;
            int index = j;
            char c = buffer[index];
            switch (j % 5) {
                case 0:
                    int key0 = 7;
                    buffer[index] = (char) (c ^ key0);
                    j++;
                    break;
                case 1:
                    int key1 = 90;
                    buffer[index] = (char) (c ^ key1);
                    j++;
                    break;
                case 2:
                    int key2 = 64;
                    buffer[index] = (char) (c ^ key2);
                    j++;
                    break;
                case 3:
                    int key3 = 7;
                    buffer[index] = (char) (c ^ key3);
                    j++;
                    break;
                default:
                    int key4 = 108;
                    buffer[index] = (char) (c ^ key4);
                    j++;
                    break;
            }
        }while(true);
    }

    /**
     * Null until handle(MessageEvent) first loads the class.
     */
    static Class refreshMsgClass;

    /**
     * Index 0 is the class name, 1 the session option key and 2 the view name.
     */
    private static final String decodedStrings[] = {
            decodeString(toCharsForDecode("")), decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))};

}

/*
 * Registers this handler on a session and answers every message bound to it with HTTP 501, without
 * reading the request. handle(MessageEvent) loads a Class by name, stores it as a session option
 * and binds this object to it, so that later messages of that class reach handle(ProppatchMsg).
 * The class name and the option key are built once, at class initialisation, by passing constants
 * through toCharsForDecode and decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;

public class ProppatchMsgHandler extends AbstractMessageHandler implements ProppatchMsg.Handler {

    /**
     * The first null check loads the class named by decodedStrings[0] and caches it in
     * proppatchMsgClass. The second check then finds it cached, so setOption and bind get the same
     * Class. If loading fails, NoClassDefFoundError propagates and nothing is registered.
     */
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        Class optionClass;
        Class boundClass;
        if (proppatchMsgClass == null)
        {
            optionClass = proppatchMsgClass = classForName(decodedStrings[0]);
        } else
        {
            optionClass = proppatchMsgClass;
        }
        session.setOption(decodedStrings[1], optionClass);
        if (proppatchMsgClass == null)
        {
            boundClass = proppatchMsgClass = classForName(decodedStrings[0]);
        } else
        {
            boundClass = proppatchMsgClass;
        }
        session.bind(boundClass, this);
    }

    public void handle(ProppatchMsg proppatchmsg)
    {
        // The error is sent before the message is marked handled.
        sendError(proppatchmsg.getResponse(), 501);
        proppatchmsg.setHandled();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * it as the cause, so callers need no throws clause.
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
        // toCharArray returns a new array, so decodeString can overwrite it in place. Arrays of
        // any length other than one pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= '>';
        }
        return chars;
    }

    // Decodes a constant by XOR-ing each character with a five-value rotating key.
    private static String decodeString(char input[])
    {
        // Works in place on the given array. Position j is XORed with the key chosen by j % 5, so
        // index 7 uses the third key and index 10 wraps to the first. Once j reaches the length,
        // the result is interned.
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
            switch(j % 5)
            {
            case 0:
                int key0 = 102;
                buffer[index] = (char)(c ^ key0);
                j++;
                break;
            case 1:
                int key1 = 57;
                buffer[index] = (char)(c ^ key1);
                j++;
                break;
            case 2:
                int key2 = 59;
                buffer[index] = (char)(c ^ key2);
                j++;
                break;
            case 3:
                int key3 = 84;
                buffer[index] = (char)(c ^ key3);
                j++;
                break;
            default:
                int key4 = 62;
                buffer[index] = (char)(c ^ key4);
                j++;
                break;
            }
        } while(true);
    }

    /**
     * Caches the loaded class and stays null until handle(MessageEvent) first loads it.
     */
    static Class proppatchMsgClass;

    /**
     * Index 0 holds the class name and index 1 the session option key; both are decoded when the
     * class initialises.
     */
    private static final String decodedStrings[] = {
            decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))};

}

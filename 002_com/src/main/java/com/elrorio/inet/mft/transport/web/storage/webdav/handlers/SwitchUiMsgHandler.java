/*
 * Handles a UI switch by ending the current HTTP session and redirecting the client with its
 * credentials attached. handle(MessageEvent) binds this handler to the message class on the
 * session. handle(SwitchUiMsg) reads the auth token, invalidates the session and builds a
 * RedirectView whose target and parameter names come from decodedStrings. The token's domain, user
 * name and password are added as parameters alongside two fixed name/value pairs, and the view is
 * then rendered to the response.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

import javax.servlet.http.HttpServletRequest;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {
    /**
     * After the first load, uses the cached switchUiMsgClass. The class named by decodedStrings[0]
     * is set as option decodedStrings[1] and then bound to this handler.
     */
    public void handle(MessageEvent event) {
        Session session = event.getSession();
        Class msgClass;

        if (switchUiMsgClass == null)
            msgClass = switchUiMsgClass = classForName(decodedStrings[0]);
        else
            msgClass = switchUiMsgClass;
        session.setOption(decodedStrings[1], msgClass);
        if (switchUiMsgClass == null)
            msgClass = switchUiMsgClass = classForName(decodedStrings[0]);
        else
            msgClass = switchUiMsgClass;
        session.bind(msgClass, this);
    }

    public void handle(SwitchUiMsg switchuimsg)
    {
        // The token is taken from the request context before the session is invalidated below, and
        // its values are read from this reference afterwards.
        AuthToken token = switchuimsg.getRequestContext().getAuthentication();

        HttpServletRequest request = switchuimsg.getRequest();
        // getSession() creates a session when none exists, so invalidate() always has one to end,
        // and it does so before the redirect is rendered.
        request.getSession().invalidate();

        // The redirect target is decodedStrings[6].
        View view = new RedirectView(decodedStrings[6]);
        String domain = token.getDomain();

        // Parameter names at indices 3, 2 and 7 carry the token's domain, user name and password.
        // Indices 8 and 5 carry the fixed values at 1 and 4, and index 1 also serves as the
        // session option key in handle(MessageEvent).
        view.addObject(decodedStrings[3], domain);
        view.addObject(decodedStrings[2], token.getUsername());
        view.addObject(decodedStrings[7], token.getPassword());
        view.addObject(decodedStrings[8], decodedStrings[1]);
        view.addObject(decodedStrings[5], decodedStrings[4]);
        view.render(switchuimsg.getRequest(), switchuimsg.getResponse());
        // The message is marked handled only after the redirect has been rendered.
        switchuimsg.setHandled();
    }

    /**
     * Lookup failures surface as NoClassDefFoundError, with the original exception as the cause.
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
        // The array is new, so decodeString's in-place edits touch no shared data.
        // Single-character inputs get one extra XOR first.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= '_';
        }
        return chars;
    }

    // Decodes a constant by XOR-ing each character with a five-value rotating key.
    private static String decodeString(char input[])
    {
        // The key choice cycles every five characters: index j uses case j % 5, so index 9 takes
        // the default branch. The decoded array becomes an interned string.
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
                int key0 = 19;
                buffer[index] = (char)(c ^ key0);
                j++;
                break;
            case 1:
                int key1 = 20;
                buffer[index] = (char)(c ^ key1);
                j++;
                break;
            case 2:
                int key2 = 99;
                buffer[index] = (char)(c ^ key2);
                j++;
                break;
            case 3:
                int key3 = 110;
                buffer[index] = (char)(c ^ key3);
                j++;
                break;
            default:
                int key4 = 95;
                buffer[index] = (char)(c ^ key4);
                j++;
                break;
            }
        } while(true);
    }

    /**
     * Filled on the first handle(MessageEvent) call and reused afterwards.
     */
    static Class switchUiMsgClass;

    /**
     * Holds nine constants: the class name at 0, the redirect target at 6, and the parameter names
     * and values used by handle(SwitchUiMsg) at the remaining indices.
     */
    private static final String decodedStrings[] = {
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode("")),
            decodeString(toCharsForDecode(""))};

}

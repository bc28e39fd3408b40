/*
 * Runs logout in two steps. On a message event it stores the LogoutMsg class under a session
 * option and binds itself as that message's handler. When the LogoutMsg arrives, it closes the
 * message session and invalidates the HTTP session, then redirects. The redirect target comes from
 * a session option and falls back to DEFAULT_URL.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindableHandler;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements BindableHandler, LogoutMsg.Handler {
    private static final String DEFAULT_URL = "";
    private static final String[] lookupStrings;

    public void handle(MessageEvent messageEvent) {
        Session session = messageEvent.getSession();
        session.setOption(lookupStrings[1], LogoutMsg.class);
        session.bind(LogoutMsg.class, this);
    }

    public void handle(LogoutMsg msg) {
        // The URL must be read before closeSession, because it comes from the message session that
        // the next line closes.
        String redirectUrl = this.getRedirectUrl(msg.getMessageSession());
        msg.getRequestContext().closeSession();
        msg.getRequest().getSession().invalidate();
        RedirectView view = new RedirectView(redirectUrl);
        view.render(msg.getRequest(), msg.getResponse());
        // The message is marked handled only after the redirect has been rendered to the response.
        msg.setHandled();
    }

    private String getRedirectUrl(Session session) {
        String url = (String)session.getOption(lookupStrings[0]);
        // The default is used when the option is absent or when StringTools.isValidString rejects
        // it.
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    static {
        lookupStrings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars(""))};
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? '\u001c' : 0;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String decryptString(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "dV\u001bw\u001c".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }

}

/*
 * Represents a logout request message with a fixed decoded name and no parameter text.
 * LogoutHandler binds itself to this class, and accept hands each instance to it.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg {
    private static final String lookupName;

    public LogoutMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return lookupName;
    }

    /**
     * There is no parameter text, so the parameter string for this message is always the empty
     * literal and never null.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must implement LogoutMsg.Handler. LogoutHandler does, so its handle(LogoutMsg)
     * performs the logout.
     */
    protected void accept(EventHandler eventHandler) {
        ((LogoutMsg.Handler)eventHandler).handle(this);
    }

    static {
        lookupName = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? 63 : 0;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String xorDecode(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "`\u0013T:?".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }
}

package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg {
    private static final String[] lookupStrings;

    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return lookupStrings[0];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(lookupStrings[1]).append(this.getLogin()).append(lookupStrings[3]).append(this.getUsername()).append(lookupStrings[2]).append(this.getEmail()).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((EditAccountMsg.Handler)eventHandler).handle(this);
    }

    static {
        lookupStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? 100 : 0;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String xorDecode(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "\u0001 Yrd".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }
}

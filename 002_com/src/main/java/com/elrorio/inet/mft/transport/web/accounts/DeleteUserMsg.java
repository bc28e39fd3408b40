package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {
    private static final String PARAM_DELETE_OWNED_ACCOUNTS;
    private static final String[] lookupStrings;

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return lookupStrings[4];
    }

    public String getParametersString() {
        boolean flag = sharedFlag;
        StringBuffer paramsString = new StringBuffer(lookupStrings[1]);
        String[] logins = this.getLogins();
        int i;
        if (logins != null) {
            i = 0;

            for(int count = logins.length; i < count; ++i) {
                paramsString.append(logins[i]);
                if (i < count -  1) {
                    paramsString.append(lookupStrings[3]);
                }

                if (flag) {
                    break;
                }
            }
        }

        paramsString.append(lookupStrings[2]).append(this.isDeleteOwnedAccounts());
        return paramsString.toString();
    }

    public String[] getLogins() {
        return this.requestContext.getParameters(lookupStrings[0]);
    }

    public boolean isDeleteOwnedAccounts() {
        return Boolean.valueOf(this.requestContext.getParameter(PARAM_DELETE_OWNED_ACCOUNTS));
    }

    protected void accept(EventHandler eventHandler) {
        ((DeleteUserMsg.Handler)eventHandler).handle(this);
    }

    static {
        String[] strings = new String[5];
        PARAM_DELETE_OWNED_ACCOUNTS = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        lookupStrings = strings;
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? 'f' : '\u0000';
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String xorDecode(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "\u0012[\u001fBf".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }
}

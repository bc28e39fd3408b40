/*
 * Models an edit-user request as an AddUserMsg subtype with its own message name and a resources
 * parameter that is split into a list of paths. The static block decodes the name, the parameter
 * key and the delimiter pattern when the class loads. DELIM_PATTERN is public and
 * AddVirtualPathMsg also splits with it, so changing it affects both messages.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg extends AddUserMsg {
    public static final String PARAM_RESOURCES;
    public static final String RESOURCE_DELIM = "";
    public static final Pattern DELIM_PATTERN;
    private static final String lookupName;

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return lookupName;
    }

    /**
     * A missing parameter yields an empty array rather than null, so callers can loop without a
     * null check. A value with no delimiter match yields a single element holding the whole
     * string.
     */
    public String[] getPaths() {
        String resources = this.requestContext.getParameter(PARAM_RESOURCES);
        return resources != null ? DELIM_PATTERN.split(resources) : new String[0];
    }

    protected void accept(EventHandler eventHandler) {
        ((EditUserMsg.Handler)eventHandler).handle(this);
    }

    static {
        lookupName = xorDecode(toXorChars(""));
        PARAM_RESOURCES = xorDecode(toXorChars(""));
        DELIM_PATTERN = Pattern.compile(xorDecode(toXorChars("")));
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? 50 : 0;
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String xorDecode(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "\u0013\b-\u007f2".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }
}

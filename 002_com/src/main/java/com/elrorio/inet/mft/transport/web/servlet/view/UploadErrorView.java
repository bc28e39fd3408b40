/*
 * Answers a request with a JavaScript function call that reports an upload error, passing it a
 * message localized through the request context.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {

    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};


    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext context = createRequestContext(request);
        // strings[0] is the message key and strings[1] the function name; both are built once when
        // the class loads.
        String message = context.getMessage(strings[0]);

        writer.writeFunction(strings[1], message);
    }



    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\\';
        }

        return result;
    }
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            // XORs each char in place with one of five key chars picked by i % 5, so index 5
            // reuses the key of index 0.
            chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? '\u001a' : (((i % 5) == 1) ? '\b' : (((i % 5) == 2) ? '8' : (((i % 5) == 3) ? '\u0016' : '\\')))));
        }

        return new String(chars).intern();
    }

}

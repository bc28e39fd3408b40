/*
 * Sends a script body that prepareWriter builds into an in-memory buffer through a
 * JavaScriptWriter. The response gets status 200, the class's content type and a content length
 * equal to the buffer size, and is then written out and flushed. The default prepareWriter writes
 * nothing, which yields an empty body with length 0. Subclasses supply the output by overriding
 * prepareWriter, which receives the model and the request.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.Event;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {
    private static final String contentType = decryptString(toXorChars(""));

    public JavaScriptView() {
        setContentType(contentType);
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        int i = AbstractView.debugLevel;
        // Output is buffered so its size is known before setContentLength is called, which must
        // happen before the body is written.
        CharArrayWriter out = new CharArrayWriter();
        prepareWriter(getModel(), request, new JavaScriptWriter(out));
        response.setStatus(200);
        response.setContentType(getContentType());
        // The length set here is the character count of the buffer.
        response.setContentLength(out.size());
        try {
            PrintWriter writer = response.getWriter();
            out.writeTo(writer);
            writer.flush();
            if (i != 0) {
                Event.stateFlag = !Event.stateFlag;
            }
        } catch (IOException e) {
            // An IOException from the writer is rethrown unchecked, matching the View render
            // signature.
            throw new RuntimeException(e);
        }
    }

    /**
     * Override hook; the default writes nothing.
     */
    protected void prepareWriter(Map map, HttpServletRequest httpServletRequest, JavaScriptWriter javaScriptWriter) {
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= new int[]{126, 42, 118, 39, 30}[i % 5];
        }
        return new String(chars).intern();
    }
}

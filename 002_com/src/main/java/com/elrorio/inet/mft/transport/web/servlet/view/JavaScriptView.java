/*
 * Renders a JavaScript response by letting prepareWriter write into an in-memory CharArrayWriter
 * through a JavaScriptWriter. The buffer size is then set as the content length before the buffer
 * is copied to the response writer. The content type is replaced in the constructor; subclasses
 * fill the body by overriding prepareWriter.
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

    private static final String javaScriptContentType = toString(toXorChars(""));

    public JavaScriptView() {
        setContentType(javaScriptContentType);
    }

    public void render(final HttpServletRequest request, HttpServletResponse response) {
        boolean branchFlag = AbstractView.branchFlag;
        // Buffering first means the size is known before any output is sent.
        CharArrayWriter writer = new CharArrayWriter();
        JavaScriptWriter jsw = new JavaScriptWriter(writer);
        prepareWriter(getModel(), request, jsw);
        // Status, type and length are set before getWriter is called and the body is written.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        // Read after prepareWriter has returned, so it counts everything the hook wrote.
        response.setContentLength(writer.size());
        try {
            PrintWriter sos;
            {
                sos = response.getWriter();
            }
            {
                writer.writeTo(sos);
            }
            sos.flush();
        } catch (IOException e) {
            // An IOException from getting or writing to the response is wrapped unchecked.
            throw new RuntimeException(e);
        }
        if (branchFlag) {
            Event.eventFlag = !Event.eventFlag;
        }
    }

    /**
     * Hook that receives the model, the request and the writer; this default writes nothing, so
     * the buffer stays empty.
     */
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {

    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // Mutates the given array, XORing each position with the key for i % 5, and returns the
        // interned String.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 108;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // Only a one-char input is pre-flipped with 108; other inputs pass through.
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

}

/*
 * Writes a fixed string as a 200 response with textContentType; the model is never used.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    private final String data;

    private static final String textContentType = toString(toXorChars(""));

    public PlainTextView(String data) {
        // Null data is refused at construction; an empty string is allowed and gives an empty
        // body.
        Assert.notNull(data);
        this.data = data;
        setContentType(textContentType);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        // Set before getWriter, since the servlet API takes the writer's encoding from the content
        // type at that point.
        response.setContentType(getContentType());
        try {
            PrintWriter writer = response.getWriter();
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            // Rethrown unchecked, with the IOException's own text as the message and the exception
            // as cause.
            throw new RuntimeException(e.toString(), e);
        }
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // XORs each char in place using the key for i % 5, then returns the interned String.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 119;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // Only one-char inputs get the extra XOR with 119 here.
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

}

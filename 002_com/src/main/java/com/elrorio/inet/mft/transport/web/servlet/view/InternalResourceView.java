/*
 * Renders by handing the request to the resource at getUrl() through a RequestDispatcher, after
 * copying the model into request attributes. It uses include when the request is itself an include
 * or the response is already committed, and otherwise sets forward attributes and forwards. A
 * missing dispatcher and any failure during dispatch both come out as RuntimeException.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    /**
     * Prefix for the exception message; the URL is appended to it.
     */
    private static final String missingResourceMessage = toString(toXorChars(""));

    public InternalResourceView(String url) {
        super(url);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Must come before dispatch so the target resource sees the model as attributes.
        setModelAsRequestAttributes(request);
        // Called virtually, so a subclass such as JstlView can change the dispatched path.
        String url = getUrl();
        RequestDispatcher rd = request.getRequestDispatcher(url);
        if (rd == null) {
            throw new RuntimeException(missingResourceMessage + url);
        }
        try {
            // A forward is not allowed once the response is committed, so include is used in that
            // case.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                rd.include(request, response);
                if (!AbstractView.branchFlag) {
                    return;
                }
            }
            setForwardRequestAttributes(request);
            rd.forward(request, response);
        } catch (Throwable e) {
            // Wraps any Throwable, checked ones included, so render declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // XORs each char in place with the key picked by i % 5, and interns the String it builds.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 61;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // Only single-char inputs are flipped with 61 first; any other length is returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 61;
        }
        return chars;
    }

}

/*
 * Renders by copying the model into request attributes and dispatching to getUrl through the
 * servlet RequestDispatcher. A request that is already an include, or a response that is already
 * committed, is handled with include. Otherwise WebTools sets the forward attributes and the
 * request is forwarded. A missing dispatcher, and any exception during dispatch, both surface as
 * RuntimeException. Because render calls getUrl, a subclass that overrides getUrl changes the
 * dispatch target.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {
    private static final String prefix = decryptString(toXorChars(""));

    public InternalResourceView(String url) {
        super(url);
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        setModelAsRequestAttributes(request);
        String url = getUrl();
        RequestDispatcher rd = request.getRequestDispatcher(url);
        // The exception message is the prefix constant followed by the URL that had no dispatcher.
        if (rd == null) {
            throw new RuntimeException(new StringBuffer().append(prefix).append(url).toString());
        }
        try {
            // Forwarding a committed response throws IllegalStateException under the servlet
            // rules, so include is used in that case.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                rd.include(request, response);
                if (AbstractView.debugLevel == 0) {
                    return;
                }
            }
            setForwardRequestAttributes(request);
            rd.forward(request, response);
        } catch (Throwable e) {
            // Checked dispatch exceptions are wrapped so that render can keep its signature
            // without a throws clause.
            throw new RuntimeException(e);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= new int[]{66, 127, 2, 97, 9}[i % 5];
        }
        return new String(chars).intern();
    }
}

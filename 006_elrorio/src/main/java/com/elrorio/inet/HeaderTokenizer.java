/*
 * Splits a header value such as an address list into trimmed HeaderValue elements, kept in input
 * order. Parsing happens once, in the constructor. getElements then enumerates the stored Vector,
 * and a null header leaves it empty.
 */
package com.elrorio.inet;

import java.util.Enumeration;
import java.util.Vector;

public class HeaderTokenizer {
    private Vector elements;
    private static final char atChar = '@';
    private static final char closeParenChar = ')';
    private static final char commaChar = ',';
    private static final char openParenChar = '(';
    private static final char quoteChar = '"';
    private static final char semicolonChar = ';';

    public HeaderTokenizer(String header) {
        elements = new Vector();
        if (header != null)
            parse(header);
    }

    public Enumeration getElements() {
        return elements.elements();
    }

    // Splits at ',' or ';' once an '@' has been seen, keeping separators inside quotes or parentheses.
    private void parse(String header) {
        // With this flag off, each case stops at its break. The notes below follow that path.
        boolean debugFlag = MailMessage.debugFlag;
        char[] chars = header.toCharArray();
        boolean hasOpenParen = false;
        boolean hasCloseParen = false;
        boolean seenQuote = false;
        boolean processingQuote = false;
        boolean hadAtSign = false;
        StringBuffer currentText = new StringBuffer();
        for (int n = 0; n < chars.length; n++) {
            char ch = chars[n];
            switch (ch) {
                // An '@' marks the current piece as holding an address, which is what allows a
                // later comma or semicolon to end it.
                case atChar:
                    hadAtSign = true;
                    currentText.append(ch);
                    if (!debugFlag) break;
                case openParenChar:
                    hasOpenParen = true;
                    currentText.append(ch);
                    if (!debugFlag) break;
                case closeParenChar:
                    hasCloseParen = true;
                    currentText.append(ch);
                    if (!debugFlag) break;
                // The first quote sets seenQuote and any later one sets processingQuote. A
                // separator between the two quotes therefore stays inside the piece.
                case quoteChar:
                    if (!seenQuote) {
                        seenQuote = true;
                        if (debugFlag) processingQuote = true;
                    } else {
                        processingQuote = true;
                    }
                    currentText.append(ch);
                    if (!debugFlag) break;
                case semicolonChar:
                case commaChar:
                    if (hadAtSign) {
                        if (!seenQuote && !hasOpenParen) {
                            // Each emitted piece clears every flag and starts a fresh buffer, so
                            // no quote, parenthesis or '@' state carries into the next value.
                            elements.addElement(new HeaderValue(currentText.toString().trim()));
                            hasOpenParen = false;
                            hasCloseParen = false;
                            seenQuote = false;
                            processingQuote = false;
                            hadAtSign = false;
                            currentText = new StringBuffer();
                            if (!debugFlag) break;
                        }
                        if (seenQuote && !processingQuote) {
                            currentText.append(ch);
                            if (!debugFlag) break;
                        }
                        if (hasOpenParen && !hasCloseParen) {
                            currentText.append(ch);
                            if (!debugFlag) break;
                        }
                        if (seenQuote && processingQuote) {
                            elements.addElement(new HeaderValue(currentText.toString().trim()));
                            hasOpenParen = false;
                            hasCloseParen = false;
                            seenQuote = false;
                            processingQuote = false;
                            hadAtSign = false;
                            currentText = new StringBuffer();
                            if (!debugFlag) break;
                        }
                        // Past the checks above, only a piece with both '(' and ')' and no quote
                        // gets here, and it is emitted below.
                        if (!hasOpenParen || !hasCloseParen) break;
                        elements.addElement(new HeaderValue(currentText.toString().trim()));
                        hasOpenParen = false;
                        hasCloseParen = false;
                        seenQuote = false;
                        processingQuote = false;
                        hadAtSign = false;
                        currentText = new StringBuffer();
                        if (!debugFlag) break;
                    }
                    currentText.append(ch);
                    if (!debugFlag) break;
                default:
                    currentText.append(ch);
            }
            if (debugFlag) break;
        }
        // Text after the last separator becomes the final element unless it trims to nothing, so a
        // trailing comma adds no empty value.
        String lastValue = currentText.toString().trim();
        if (lastValue.length() > 0)
            elements.addElement(new HeaderValue(lastValue));
    }
}

package com.sun.sunscreen.efs.internal.gui;

import java.util.Vector;

/**
 * One editor output line split into its tokens: words, and "quoted strings" without their
 * quotes (\" and \\ inside stand for " and \). Commas and blanks separate tokens, and a
 * parenthesized list, as in ESP("a", "b"), becomes a NestedVector element of its own.
 */
public class NestedVector extends Vector {

    public NestedVector(String line) {
        // The one-element array is the read position shared by nested calls, so an inner list's
        // input is skipped by the outer.
        this(line, new int[1]);
    }

    private NestedVector(String s, int[] at) {
        while (at[0] < s.length()) {
            char c = s.charAt(at[0]++);
            // Closes this list; at top level a stray ")" ends the parse and the rest of the line
            // is dropped.
            if (c == ')') {
                return;
            } else if (c == '(') {
                addElement(new NestedVector(s, at));
            } else if (c == '"') {
                StringBuffer t = new StringBuffer();
                // A quote without its closing quote runs to the end of the line; a backslash at
                // the very end stays a backslash.
                while (at[0] < s.length() && (c = s.charAt(at[0]++)) != '"') {
                    t.append(c == '\\' && at[0] < s.length() ? s.charAt(at[0]++) : c);
                }
                addElement(t.toString());
            } else if (!Character.isWhitespace(c) && c != ',') {
                int start = at[0] - 1;
                // A word stops at a blank, comma, parenthesis or quote: ESP("a", "b") gives "ESP",
                // then the list [a, b].
                while (at[0] < s.length() && !Character.isWhitespace(s.charAt(at[0]))
                        && ",()\"".indexOf(s.charAt(at[0])) < 0) {
                    at[0]++;
                }
                addElement(s.substring(start, at[0]));
            }
        }
    }
}

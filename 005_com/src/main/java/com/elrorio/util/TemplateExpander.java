/*
 * Expands placeholders in text by running a two-state machine one character at a time. A
 * StartState copies literal text, and a placeholder state resolves names from a map or an argument
 * array. The plain expand overloads default the delimiters to braces, so "Hi {0}!" with "Bo"
 * yields "Hi Bo!".
 */
package com.elrorio.util;

import java.util.Map;

public class TemplateExpander {

    public static String expand(String text, char open, char close, Map<String, String> properties) {
        return expandWith(text, new StartState(open), new MapPlaceholderState(open, close, properties));
    }

    public static String expand(String text, char open, char close, Object[] args) {
        return expandWith(text, new StartState(open), new ArrayPlaceholderState(open, close, args));
    }

    public static String expand(String text, Object... args) {
        return expand(text, '{', '}', args);
    }

    public static String expand(String text, Map<String, String> properties) {
        return expand(text, '{', '}', properties);
    }

    public static String expandWith(String text, ExpanderState start, ExpanderState end) {
        // Links the two states into a loop. Placeholder text still unclosed at the end stays in
        // the end state and is not output, so "a{b" yields "a".
        start.setNext(end);
        end.setNext(start);

        ExpanderState state = start;

        StringBuffer buf = new StringBuffer();
        int len = text.length();
        for (int index = 0; index < len; index++) {
            state = state.accept(text.charAt(index), buf);
        }
        return buf.toString();
    }


    // construction ------------------------------------------------------------------------------

    @SuppressWarnings({"UnusedDeclaration"})
    private TemplateExpander() {}
}

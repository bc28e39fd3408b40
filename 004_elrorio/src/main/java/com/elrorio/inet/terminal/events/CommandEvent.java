/*
 * Carries a command as a pair of strings, a canonical form and a value, through the terminal event
 * visitor. Calling accept hands the event to the listener's command callback, which can read both
 * strings back through the getters. Both fields are set once at construction and are never null.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class CommandEvent implements TerminalEvent {

    private final String canonicalForm;
    private final String value;
    /**
     * Text for the constructor's null-argument exception, unmasked once when the class loads.
     */
    private static final String message;

    static {
        // stored text is XOR-masked with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    public CommandEvent(String canonicalForm, String value) {
        // Rejecting either null here is what lets both getters promise non-null results.
        if (canonicalForm == null || value == null) {
            throw new NullPointerException(message);
        }
        this.canonicalForm = canonicalForm;
        this.value = value;
    }

    public String getCanonicalForm() {
        return canonicalForm;
    }

    public String getValue() {
        return value;
    }

    /**
     * Double dispatch: the listener's chosen callback, not a type test, decides how this event is
     * handled.
     */
    public void accept(TerminalListener listener) {
        listener.onCommandEvent(this);
    }
}

/*
 * Carries a command's canonical form and its value as an immutable pair, which accept hands to
 * TerminalListener.onCommandEvent. Both strings are checked for null once, at construction, so the
 * getters never return null.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class CommandEvent implements TerminalEvent {
    private final String canonicalForm;
    private final String value;
    private static final String nullArgMessage;

    static {
        // Decodes the XOR-masked message constant.
        char[] chars = "".toCharArray();
        // Each char is XORed with 107 combined with a mask that repeats every seven positions;
        // since XOR undoes itself, the same loop both masks and unmasks.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 122;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (107 ^ mask));
        }
        nullArgMessage = new String(chars).intern();
    }

    public CommandEvent(String canonicalForm, String value) {
        super();
        // A null in either argument fails here, before any field is set.
        if (null == canonicalForm || value == null) {
            throw new NullPointerException(nullArgMessage);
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

    @Override
    public void accept(TerminalListener terminalListener) {
        terminalListener.onCommandEvent(this);
    }
}

/*
 * Wraps an exception for a listener, which accept reaches through
 * TerminalListener.onExceptionEvent. A static context string, shared by every instance, gates
 * construction: while it is non-null the constructor rejects a null exception and stores the
 * argument. Once context is set to null, new events skip both steps and getException returns null.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class ExceptionEvent implements TerminalEvent {
    private Exception exception;
    private static String context;
    private static final String nullArgMessage;

    static {
        // Runs before the message is built, so context is already non-null when the first event is
        // created.
        ExceptionEvent.setContext("");
        // Decodes the XOR-masked message constant.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 95;
                    break;
                case 5:
                    mask = 4;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (34 ^ mask));
        }
        nullArgMessage = new String(chars).intern();
    }

    public ExceptionEvent(Exception exception) {
        super();
        // The null check and the assignment both sit inside this test, so the field stays null
        // whenever context is null.
        if (null != context) {
            if (exception == null) {
                throw new NullPointerException(nullArgMessage);
            }
            this.exception = exception;
        }
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public void accept(TerminalListener terminalListener) {
        terminalListener.onExceptionEvent(this);
    }

    public static void setContext(String string) {
        context = string;
    }

    public static String getContext() {
        return context;
    }
}

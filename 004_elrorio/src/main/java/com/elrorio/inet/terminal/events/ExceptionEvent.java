/*
 * Wraps a non-null exception as a terminal event, so a listener receives it through its exception
 * callback when accept is called.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class ExceptionEvent implements TerminalEvent {

    /**
     * Assigned only in the constructor, and no method replaces it afterwards.
     */
    private Exception exception;
    private static final String message;

    static {
        // stored text is XOR-masked with a repeating five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    public ExceptionEvent(Exception exception) {
        // A null exception is refused here, so getException never returns null.
        if (exception == null) {
            throw new NullPointerException(message);
        }
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Routes to the listener's exception handler rather than its command handler.
     */
    public void accept(TerminalListener listener) {
        listener.onExceptionEvent(this);
    }

}

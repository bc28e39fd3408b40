/*
 * Exception for a telnet task that ran past its timeout. The constructor builds its message by
 * placing the task's timeout value between two static text fragments, and keeps the task so
 * handlers can get it back through getTask. Both fragments are computed once in the static
 * initializer, before any instance can be created.
 */
package com.elrorio.inet.telnet;

public class TelnetTaskTimeoutException extends TelnetException {

    /**
     * Task whose timeout raised this exception; it is set once in the constructor and returned
     * unchanged by getTask.
     */
    private TelnetTask task;
    private static String[] strings;

    // Decodes the message fragments.
    static {
        // Each fragment is made by XORing every character of a source string with a key chosen by
        // its index modulo 5, then interning the result. Fragment 0 goes before the timeout in the
        // message and fragment 1 after it.
        String[] decoded = new String[2];

        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 23;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        String value = (new String(buffer)).intern();
        int decodedLength = length;
        decoded[0] = value;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;

        for (int i = 0; length > i; ++i) {
            char[] target = buffer;
            int index = i;
            char c = buffer[i];
            short key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 23;
                    break;
            }

            target[index] = (char) (c ^ key);
        }

        value = (new String(buffer)).intern();
        decoded[1] = value;
        strings = decoded;
    }

    public TelnetTaskTimeoutException(TelnetTask task) {
        // A null task throws NullPointerException here, before the field is assigned.
        super(strings[0] + task.getTimeout() + strings[1]);
        this.task = task;
    }

    public TelnetTask getTask() {
        return this.task;
    }
}

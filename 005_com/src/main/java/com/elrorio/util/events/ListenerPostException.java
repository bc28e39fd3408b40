/*
 * EventPostException subtype built from a listener alone. Its toString puts a static prefix in
 * front of the parent's text, which also embeds the listener.
 */
package com.elrorio.util.events;

public class ListenerPostException extends EventPostException {

    public ListenerPostException(NotificationListener listener) {
        super(listener);
    }

    @Override
    public String toString() {
        // Builds on EventPostException.toString, so both classes' static tables must be
        // initialised before this runs.
        return prefix + super.toString();
    }

    private static final String prefix;

    static {
        // Builds prefix once at class load. Each character is XORed with 124 XOR one of seven
        // values picked by index mod 7, and the result is interned.
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 105;
                    break;
            }
            data[i] = (char) (data[i] ^ (124 ^ mask));
        }
        prefix = new String(data).intern();
    }
}

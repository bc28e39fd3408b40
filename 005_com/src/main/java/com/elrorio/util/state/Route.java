/*
 * Holds one transition rule: when the machine is in state from and receives an event of class
 * eventType, it moves to state to. HashRouter reads the three public fields when it builds its
 * lookup table.
 */
package com.elrorio.util.state;

public class Route {

    public final State from;

    /**
     * Matched against the exact class of incoming events, so it should name the concrete event
     * class rather than a supertype.
     */
    public final Class eventType;

    public final State to;

    private static final String[] STRINGS;

    // Decodes the string constants, which are stored in encoded form.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public Route(State from, Class eventType, State to) {
        this.from = from;
        this.eventType = eventType;
        this.to = to;
    }

    @Override
    public String toString() {
        // Places the source state, the event type and the target state between the decoded
        // constants.
        return STRINGS[1] + from + STRINGS[2] + eventType + STRINGS[0] + to + '}';
    }

}

/*
 * Thrown when no route exists for a state and an event. It keeps both as public fields so that
 * callers can see which transition was missing.
 */
package com.elrorio.util.state;

public class RouteNotFoundException extends StateException {

    private static final long serialVersionUID = -6255221772712405447L;

    public final State state;
    public final Event event;

    private static final String[] STRINGS;

    // Decodes the string constants, which are stored in encoded form.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * No message is passed to the superclass. The description comes from toString, which is
     * overridden below.
     */
    public RouteNotFoundException(State state, Event event) {
        this.state = state;
        this.event = event;
    }

    @Override
    public String toString() {
        // The text is the two decoded constants with the state and the event between them.
        return STRINGS[0] + state + STRINGS[1] + event;
    }

}

/*
 * Checked exception raised while posting a notification, carrying the NotificationListener being
 * posted. wrap turns any other throwable into one. toString places the listener between two
 * strings from a table that the static block builds once, at class load, from a packed string.
 */
package com.elrorio.util.events;

public class EventPostException extends Exception {

    public final NotificationListener listener;

    public static EventPostException wrap(NotificationListener listener, Throwable cause) {
        int[] guard = ContextHandler.getGuard();
        // Wraps cause only when the shared ContextHandler array is non-null and cause is not
        // already an EventPostException; otherwise cause is returned cast to this type.
        if (guard != null && !(cause instanceof EventPostException)) {
            return new EventPostException(listener, cause);
        }
        return (EventPostException) cause;
    }

    public EventPostException(NotificationListener listener) {
        this.listener = listener;
    }

    public EventPostException(NotificationListener listener, String message) {
        super(message);
        this.listener = listener;
    }

    public EventPostException(NotificationListener listener, String message, Throwable cause) {
        super(message, cause);
        this.listener = listener;
    }

    public EventPostException(NotificationListener listener, Throwable cause) {
        // A null cause throws NullPointerException, because its message is read before delegation.
        this(listener, cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }

    @Override
    public String toString() {
        // Joins table entries 0 and 1 around the listener, followed by the standard exception
        // text.
        return messages[0] + this.listener + messages[1] + super.toString();
    }

    private static final String[] messages;

    // Decodes the packed message table: each chunk is prefixed by its length.
    static {
        String[] result = new String[2];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is fixed here. Each later length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\u001a';
        int offset = -1;
        // offset starts at -1, so the first increment lands on index 0. Later increments step over
        // the length character.
        while (true) {
            offset++;
            char[] data = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < data.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                // The mask index restarts at 0 in every chunk. Each character is XORed with 109
                // XOR one of seven values chosen by i mod 7.
                data[i] = (char) (data[i] ^ (109 ^ mask));
            }
            result[index++] = new String(data).intern();
            // After a chunk, offset points at the next length character; reaching the end of the
            // packed string stops the loop.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        messages = result;
    }
}

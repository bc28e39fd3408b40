/*
 * A command that carries a byte array for a session and is dispatched to a Handler's handleIgnore.
 * Its name and parameter text come from a two-entry static string table built at class load, and
 * the parameter text ends with the inherited id.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A Data command
 *
 */
public final class DataCommand extends Command {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final byte[] data;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     *
     * @param session Session
     */
    public DataCommand(Session session, byte[] data) {
        super(session);
        // The caller's array reference is stored as given and returned as-is by getData, so
        // changes to that array stay visible through this command.
        this.data = data;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the data associated with this message.
     *
     * @return data
     */
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // id is inherited. String concatenation renders it in decimal after the prefix, so id 42
        // yields strings[0] followed by "42".
        return strings[0] + id;
    }

    /**
     * The cast requires the handler to implement Handler. Any other EventHandler causes a
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handleIgnore(this);
    }

    /** Receives SSH_MSG_IGNORE. */
    public interface Handler extends EventHandler {
        /**
         * Receives the accepted command itself, so the implementation can read its data through
         * getData.
         */
        void handleIgnore(DataCommand command);
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")),
    };

    /**
     * Only a one-character input is pre-XORed, with 0x21, before charsToString applies its own
     * key.
     */
    private static char[] stringToChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x21;
        }
        return temp;
    }

    private static String charsToString(char[] temp) {
        for (int i = 0, n = temp.length; i < n; i++) {
            // Keys cycle by index modulo 5. A single character therefore gets 0x21 here and then
            // 0x45 at index 0, a combined XOR of 0x64.
            temp[i] ^= (i % 5 == 0) ?
                    0x00000045 :
                    (i % 5 == 1) ?
                            0x00000024 :
                            (i % 5 == 2) ?
                                    0x00000060 :
                                    (i % 5 == 3) ?
                                            0x00000058 :
                                            0x00000021;
        }
        // Interned so that equal results share one instance.
        return new String(temp).intern();
    }
}

/*
 * Represents a timestamped command carrying an integer level, with nine MODE constants from 0 to
 * 8. It prints its timestamp and level and dispatches to a ResourceEditorPanel handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LevelCommand extends AbstractCommand {
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    public static final int MODE_8 = 8;
    private final int level;
    private static final String[] messages;

    /**
     * The level is not checked against the MODE constants, so any int is kept as given.
     */
    public LevelCommand(Session session, long timestamp, int level) {
        super(session, timestamp);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return messages[0];
    }

    public String getParametersString() {
        // Joins messages[1], the timestamp inherited from AbstractCommand, messages[2] and the
        // level; timestamp 1000 and level 3 give messages[1] + "1000" + messages[2] + "3".
        return (new StringBuffer()).append(messages[1]).append(timestamp).append(messages[2]).append(level).toString();
    }

    /**
     * A handler of any other type fails this cast with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResourceEditorPanel)handler).handle(this);
    }

    // undoes the per-position XOR mask of the stored strings
    private static String decodeString(char chars[]) {
        for (int caret = 0, len = chars.length; len > caret; caret++) {
            int keys;
            switch (caret % 5) {
                case 0:
                    keys = 61;
                    break;

                case 1:
                    keys = 57;
                    break;

                case 2:
                    keys = 94;
                    break;

                case 3:
                    keys = 22;
                    break;

                default:
                    keys = 66;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // messages[0] is the name; messages[1] and messages[2] are the labels placed before
        // timestamp and level.
        String values[] = new String[3];
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x42;
        s = decodeString(chars);
        values[0] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x42;
        s = decodeString(chars);
        values[1] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x42;
        s = decodeString(chars);
        values[2] = s;
        messages = values;
    }
}

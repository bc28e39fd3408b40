/*
 * Holds an immutable byte payload and a boolean flag for a session command. The bytes are exposed
 * raw or as text through StringTools.decode with the fifth entry of the class's string table. The
 * name and the parameter summary are also built from that table, which is filled once at class
 * load by XORing each character with a five-key cycle.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractDataCommand extends Command {

    private final byte[] data;
    private final boolean flag;

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        95, 91, 58, 12, 87
    };

    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

    protected AbstractDataCommand(Session session, byte[] data, boolean flag) {
        super(session);
        // A null payload is rejected here, so getData and getText never see null. The array is
        // stored as passed, not copied.
        Assert.notNull(data);
        this.data = data;
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[4]);
    }

    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The summary places table entries 2, 0 and 1 as separators around the inherited id, the
        // decoded text and the flag, in that order.
        return (new StringBuffer()).append(strings[2]).append(id).append(strings[0]).append(getText()).append(strings[1]).append(flag).toString();
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            // The key index cycles every five characters: character 0 uses keys[0], character 5
            // uses keys[0] again, and character 7 uses keys[2].
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }
}

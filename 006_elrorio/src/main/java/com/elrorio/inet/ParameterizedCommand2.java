/*
 * Wraps a FileAttributes2 value as a sequenced command on a session. The constructor rejects null
 * parameters, getParametersString prints the id and the parameters, and accept dispatches the
 * command to a CommandHandler4. Display text comes from a static table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ParameterizedCommand2 extends AbstractCommand {

    private final FileAttributes2 parameters;

    public ParameterizedCommand2(Session session, long sequentialIds, FileAttributes2 parameters) {
        super(session, sequentialIds);
        // The null check means getParameters and getParametersString never see null.
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    public FileAttributes2 getParameters() {
        return parameters;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The parameters are appended through their own string form, so what is printed depends on
        // FileAttributes2.
        return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(parameters).append("").toString();
    }

    protected void accept(EventHandler handler) {
        ((CommandHandler4) handler).handle(this);
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, then the string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * A command tied to one FileAttributes target and a numeric id passed to AbstractCommand. accept
 * dispatches it to a ResourceTable, and getParametersString describes it using the request id and
 * the target's string form.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TargetedCommand extends AbstractCommand {

    private final FileAttributes target;

    public TargetedCommand(Session session, long id, FileAttributes target) {
        super(session, id);
        // A null target is rejected, so getTarget and getParametersString never see null.
        Assert.notNull(target);
        this.target = target;
    }

    public FileAttributes getTarget() {
        return target;
    }

    /**
     * Any handler that is not a ResourceTable makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResourceTable) handler).handle(this);
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Joins strings[1], the request id, strings[0] and the target's toString result, in that
        // order.
        return strings[1] + requestId + strings[0] + target + "";
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // Only a one-char input has its single char XORed with a fixed value.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by index mod 5, then the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; getName and getParametersString read it by index.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}

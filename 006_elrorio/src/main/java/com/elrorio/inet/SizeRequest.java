/*
 * Command that carries one long value for a session. getName returns the first label, the
 * parameter text puts the id and the value after the other two labels, and accept routes the
 * command to a SizeVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class SizeRequest extends Command {


    private final long value;


    public SizeRequest(Session session, long val) {
        super(session);
        // Stored without checks, so zero and negative values are kept as given.
        value = val;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The order is second label, id, third label, value. For example, id 7 and value 0 give
        // those labels around "7" and "0".
        return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(value).toString();
    }

    /**
     * The handler must implement SizeVisitor, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SizeVisitor) eventHandler).onSizeRequest(this);
    }




private static final String[] strings = {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))};

private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= 73;
    }
    return chars;
}

// Decodes a string literal kept in obfuscated form.
private static String decode(char[] buffer) {
    for (int i = 0, len = buffer.length; len > i; i++) {
       int key;
       switch (i % 5) {
       case 0:
           key = 60;
           break;
       case 1:
           key = 10;
           break;
       case 2:
           key = 22;
           break;
       case 3:
           key = 1;
           break;
       default:
           key = 73;
           break;
       }
       buffer[i] = (char) (buffer[i] ^ key);
    }

    return new String(buffer).intern();
}
}

/*
 * Runs an EventBindingOperation for the given name as a titled task: the constructor resolves the
 * title resource through the event context and passes the title and the operation to
 * BaseTaskRunner. execute starts the task and then calls assertSuccess; because it declares
 * Throwable, whatever either call throws reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.EventBindingOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class EventBindingRequest extends BaseTaskRunner {
    private final static String titleKey = decodeString(toXorChars(""));

    public EventBindingRequest(EventContext context, String name) {
        super(context, new StringResource(context, titleKey).toString(), new EventBindingOperation(context, name));
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    // First step of decoding an encoded string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 109;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 88 : ((i % 5) == 1 ? 109 : ((i % 5) == 2 ? 9 : ((i % 5) == 3 ? 28 : 109)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}

/*
 * Wraps a NamedTargetTask for one service in a ManagementLongTask titled through a StringResource
 * lookup. startAndAwait starts the task, then calls assertSuccess before returning this. The
 * caller gets the task back only if that check does not throw.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.NamedTargetTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

public final class StartServiceTask2 extends ManagementLongTask {

    private static final String titleKey = decodeString(toXorChars(""));

    public StartServiceTask2(EventContext context, String serviceName) {
        super(context, new StringResource(context, titleKey).toString(), new NamedTargetTask(context, serviceName));
    }

    public StartServiceTask2 startAndAwait() throws Throwable {
        start();
        // Runs only after start returns. Any Throwable it raises passes through to the caller
        // unchanged.
        assertSuccess();
        return this;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 'z';
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? '\"' : i % 5 == 1 ? 'y' : (i % 5) == 2 ? 'W' : i % 5 == 3 ? '|' : 'z';
        return new String(c).intern();
    }
}

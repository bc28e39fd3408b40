/*
 * Wraps a MonitorTask for a directory path and DirectoryMonitor in a ManagedLongTask whose title
 * is looked up as a string resource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.MonitorTask;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class DirectoryMonitorAction extends ManagedLongTask
{
    private static final String titleKey = decodeString(toXorChars(""));

    public DirectoryMonitorAction(EventContext context, String path, final DirectoryMonitor service)
    {
        super(context, new StringResource(context, titleKey).toString(), new MonitorTask(context, path, service));
    }

    /**
     * Starts the task and then calls assertSuccess, so a failure it reports propagates out of run
     * to the caller.
     */
    public void run() throws Throwable
    {
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 2;
        return chars;
    }

    /**
     * Xors each character in place with one of five values chosen by index modulo 5 and interns
     * the result.
     */
    private static String decodeString(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 56 : (i % 5 == 1 ? 44 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 46 : 2)));
        return new String(chars).intern();
    }
}

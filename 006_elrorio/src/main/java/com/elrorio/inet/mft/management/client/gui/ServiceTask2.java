/*
 * Long-running management task whose label comes from a string resource and whose work is a
 * ManagementOperation built from the given description and operation. runAndWait starts the task
 * and then calls assertSuccess, so a failure surfaces as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServiceTask2 extends ManagementLongTask
{
    /**
     * Key for the task's label, built once when the class loads.
     */
    private static final String resourceKey = xorToString(xorBytes(""));

    public ServiceTask2(EventContext context, String description, String operation)
    {
        super(context, new StringResource(context, resourceKey).toString(),
                new com.elrorio.inet.mft.management.ManagementOperation(context, description, operation));
    }

    public void runAndWait()
        throws Throwable
    {
        start();
        // Must follow start, since it checks the outcome of the task that start began.
        assertSuccess();
    }

    /**
     * Turns the text into a char array, XORing it with '\003' only when it is exactly one
     * character long.
     */
    private static char[] xorBytes(String s){
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '\003';
        return cs;
    }

    private static String xorToString(char[] cs){
        int current;
        char[] temp = cs;
        int length = temp.length;
        int offset = 0;
        // The loop advances through current + 1 and re-reads the length each pass, so each
        // character is XORed once with the mask for offset % 5.
        for (; length > offset; offset = current + 1, length = temp.length) {
            current = offset;
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0: mask = 59;
                    break;
                case 1: mask = 61;
                    break;
                case 2: mask = 25;
                    break;
                case 3: mask = 59;
                    break;
                default: mask = 3;
                    break;
            }
            temp[current] = (char) (actual ^ mask);
        }
        return new String(temp).intern();
    }
}

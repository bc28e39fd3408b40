/*
 * Long-running management task that runs a RefreshTask under a title looked up through
 * StringResource. run starts the operation and then asserts that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ConfigurationTask extends ManagementLongTask
{

    /**
     * Resource key for the task title, set in the static block.
     */
    private static final String CONFIGURATION_TITLE;

    public ConfigurationTask(EventContext context)
    {
        super(context, new StringResource(context, CONFIGURATION_TITLE).toString(), new com.elrorio.inet.mft.management.RefreshTask(context));
    }

    public void run() throws Throwable
    {
        start();
        assertSuccess();
    }

    static
    {
        CONFIGURATION_TITLE = xorToString(xorBytes(""));
    }

    private static char[] xorBytes(String s) {
        char[] bytes = s.toCharArray();
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 10);
        return bytes;
    }

    private static String xorToString(char[] bytes) {
        // Keys by index mod 5 are 51, 85, 91 and 41, else 10; for example, index 9 gives 9 % 5 =
        // 4, so key 10.
        char[] xorBytes = new char[bytes.length];
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 10;
            switch(i%5) {
                case 0: b = 51; break;
                case 1: b = 85; break;
                case 2: b = 91; break;
                case 3: b = 41; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }


}

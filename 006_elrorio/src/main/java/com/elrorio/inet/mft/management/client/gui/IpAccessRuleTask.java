/*
 * Wraps an IPAccessRulesTask for the given source and rules in a ManagementLongTask, titled by a
 * localized string resource. runTask calls start and then assertSuccess in that order. Any
 * Throwable from either call reaches the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.IPAccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class IpAccessRuleTask extends ManagementLongTask
{

    /**
     * This is a resource key, not display text; the constructor resolves it through StringResource
     * before passing it to the superclass.
     */
    private static final String title = decodeString(decodeChars(""));


    public IpAccessRuleTask(EventContext context, String sourceName, IPAccessRule[] rules)
    {
        super(context, new StringResource(context, title).toString(), new IPAccessRulesTask(context, sourceName, rules));
    }


    public void runTask() throws Throwable
    {
        start();
        assertSuccess();
    }

    /**
     * A one-character input gets an extra XOR with 7 before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buf = chars;
        for(int i = 0; (length = length)>i; i++) {
            switch(i%5) {
                case 0: buf[i] ^= 103;
                    break;
                case 1: buf[i] ^= 100;
                    break;
                case 2: buf[i] ^= 25;
                    break;
                case 3: buf[i] ^= 33;
                    break;
                case 4: buf[i] ^= 7;
                    break;
            }
        }
        return new String(buf).intern();
    }
}

/*
 * Loads the IP access rules of a named target as a managed long-running task with a localized
 * title wrapping an AccessRulesTask. Callers run startAndWait, which throws on failure, and then
 * read the rules with getRules.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccessRulesTask;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Threaded task for loading IP access rules.
 */
final class IpAccessRulesLoadTask extends ManagedLongTask {

    public IpAccessRulesLoadTask(EventContext context, String targetName) {
        super(context, new StringResource(context, titleResource).toString(),
                new AccessRulesTask(context, targetName));
    }

    /**
     * Returns retrieved rules.
     * @return retrieved rules
     */
    public IPAccessRule[] getRules() {
        // The cast holds because the constructor always wraps an AccessRulesTask; call it only
        // after the task has finished.
        return ((AccessRulesTask) task).getRules2();
    }

    /**
     * assertSuccess runs right after start; returning this allows startAndWait().getRules() in one
     * expression.
     */
    public IpAccessRulesLoadTask startAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static final String titleResource;

    static {

        titleResource = decodeString(toXorChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 0x37.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x37);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (42, 30, 9, 107, 55),
     * then interns the result.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 42; break;
                case 1: c = 30; break;
                case 2: c = 9; break;
                case 3: c = 107; break;
                default: c = 55; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }
}

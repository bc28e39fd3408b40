/*
 * Describes a command with no parameter that is built as a HelpRequest. Its key is labels[3], its
 * description labels[2] and its class name labels[1]. The class is resolved on first request and
 * cached statically. getParameter only verifies the command's runtime class before returning an
 * empty string.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

public final class PrimaryCommandDescriptor implements CommandDescriptor {


    public String getKey() {
        return labels[3];
    }

    public String getDescription() {
        return labels[2];
    }

    public Class getCommandClass() {
        // The class is loaded from labels[1] on the first call, and the cached Class object is
        // reused afterwards.
        return cachedClass == null ? (cachedClass = loadClass(labels[1])) : cachedClass;
    }

    public String getParameter(Command job1) {
        // Checks that job1's runtime class matches the descriptor's class, with labels[0] passed
        // as the third argument, before the empty result is returned.
        Assert.areEqual(getCommandClass(), job1.getClass(), labels[0]);
        return "";
    }

    public Command createCommand(Session session, String key) {
        // The key argument is ignored; every call returns a fresh HelpRequest bound to the given
        // session.
        return new HelpRequest(session);
    }

    static Class cachedClass;
    private static final String labels[] = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Class lookup failure becomes NoClassDefFoundError, keeping the original exception as
            // its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 4;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with one of five key values chosen by index mod 5.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 4 : 5 : 45 : 45 : 77));
        }

        return (new String(ac)).intern();
    }


}

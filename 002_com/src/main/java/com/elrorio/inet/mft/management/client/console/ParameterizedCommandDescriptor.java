package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.Session;

/**
 * Describes a command that carries one parameter. createCommand wraps the parameter in a
 * StatisticsRequest, and getParameter reads it back as that request's target, so the two are
 * inverses for commands this descriptor made. Key, description and class name come from a
 * three-entry label table filled in the static initialiser. The class is resolved lazily into a
 * static cache.
 */
public final class ParameterizedCommandDescriptor implements CommandDescriptor {


    public String getKey() {
        return labels[0];
    }

    public String getDescription() {
        return labels[1];
    }

    public Class getCommandClass() {
        // Here the class name sits at index 2, after the key and description.
        return cachedClass == null ? (cachedClass = loadClass(labels[2])) : cachedClass;
    }

    public String getParameter(Command job) {
        // The cast is unchecked, so passing any command that is not a StatisticsRequest throws
        // ClassCastException.
        return ((StatisticsRequest) job).getTarget();
    }

    public Command createCommand(Session session, String parameter) {
        // The parameter is passed through unchanged; no validation happens in this method.
        return new StatisticsRequest(session, parameter);
    }

    static Class cachedClass;
    private static final String[] labels;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    static  {
        labels = (new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x6f;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with one of five keys selected by index mod 5.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 111 : 96 : 81 : 16 : 2));
        }

        return (new String(ac)).intern();
    }


}

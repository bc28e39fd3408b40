/*
 * Command that carries one required string parameter, checked through Assert.isValidString in the
 * constructor. getName returns a fixed name from the string table, and getParametersString puts a
 * fixed label in front of the parameter. accept passes the command to a NamedParameterVisitor. The
 * static initializer also sets the public CMD_NAME_PREFIX and CMD_NAME_SUFFIX constants, using the
 * same decoding as the private table.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParameterCommand extends Command {

    public NamedParameterCommand(Session session, String parameter) {
        super(session);
        Assert.isValidString(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Label first, then the raw parameter, with no separator beyond what the label contains.
        return (new StringBuffer()).append(strings[1]).append(parameter).toString();
    }

    /**
     * The handler must implement NamedParameterVisitor, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((NamedParameterVisitor)eventhandler).handle(this);
    }

    private final String parameter;
    public static final String CMD_NAME_SUFFIX;
    public static final String CMD_NAME_PREFIX;

    /**
     * Lazy class cache with a loader that turns ClassNotFoundException into NoClassDefFoundError
     * and keeps the original exception as the cause.
     */
    static Class cachedClass;
    
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static final String strings[];

    static {
        // The two public constants are assigned before the private table, and all four values go
        // through the same decode.
        String as[] = new String[2];
        CMD_NAME_PREFIX = decryptString(toCharArrayXor(""));
        CMD_NAME_SUFFIX = decryptString(toCharArrayXor(""));
        as[0] = decryptString(toCharArrayXor(""));
        as[1] = decryptString(toCharArrayXor(""));
        
        strings = as;
    }

    /**
     * Only one-character inputs are changed here, by an extra XOR with the default-case key.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ '^');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // The key repeats every five characters, chosen by index modulo 5; the array is
            // overwritten in place and the result is interned.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = 'v';
                            break;

                    case 1:
                            byte0 = 'u';
                            break;

                    case 2:
                            byte0 = 'K';
                            break;

                    case 3:
                            byte0 = '_';
                            break;

                    default:
                            byte0 = '^';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }
}

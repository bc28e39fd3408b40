/*
 * Command with no parameters: its name is one constant decoded once in the static initializer, its
 * parameter string is always empty, and accept passes it to a ParameterlessVisitorA. The class
 * also carries a static class cache and a Class.forName loader that reports a missing class as
 * NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ParameterlessCommandA extends Command {

    public ParameterlessCommandA(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler must implement ParameterlessVisitorA, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((ParameterlessVisitorA)eventhandler).handle(this);
    }

    private static final String NAME;
    
    static {
        NAME = decryptString(toCharArrayXor(""));
    }
    
    static Class cachedClass;
 
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so callers
     * face no checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * A one-character input gets an extra XOR with the default-case key; longer inputs are left as
     * they are.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ '\t');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // Keys rotate by index modulo 5 over the whole array, and the decoded string is
            // interned.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = '\r';
                            break;

                    case 1:
                            byte0 = '`';
                            break;

                    case 2:
                            byte0 = '\016';
                            break;

                    case 3:
                            byte0 = '\002';
                            break;

                    default:
                            byte0 = '\t';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }
}

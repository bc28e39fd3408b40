/*
 * Command with no parameters whose name is a single constant decoded in the static initializer;
 * its parameter string is always empty. accept passes it to a ServiceDescriptorRequest handler.
 * Like its siblings, it has a static class cache and a loader that turns a missing class into
 * NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorRequest;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ParameterlessCommandB extends Command {

    public ParameterlessCommandB(Session session) {
        super(session);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a ServiceDescriptorRequest, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventhandler) {
        ((ServiceDescriptorRequest)eventhandler).handle(this);
    }

    private static final String NAME;
    
    static {
        NAME = decryptString(toCharArrayXor(""));
    }
    
    static Class cachedClass;
  
    /**
     * Reports a missing class as NoClassDefFoundError and keeps the ClassNotFoundException as its
     * cause.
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
     * An extra XOR with the default-case key is applied only when the input is a single character.
     */
    private static char[] toCharArrayXor(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) ac[0] = (char)(ac[0] ^ 'e');
            return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
            // The key for each character follows its index modulo 5, repeating every five
            // characters; the result is interned.
            int i = 0;
            for(int j = ac.length; j > i; i++) {
                    char c = ac[i];
                    byte byte0;
                    switch(i % 5) {
                    case 0:
                            byte0 = '\032';
                            break;

                    case 1:
                            byte0 = '7';
                            break;

                    case 2:
                            byte0 = 'F';
                            break;

                    case 3:
                            byte0 = 'p';
                            break;

                    default:
                            byte0 = 'e';
                            break;
                    }
                    ac[i] = (char)(c ^ byte0);
            }

            return (new String(ac)).intern();
    }
}

/*
 * Lets AbstractWorkflowFactory recognise one event class, loaded by name, and create a
 * ReplySentEventHandler for a domain when it matches. The type test is exact identity on Class
 * objects, so subclasses do not match, and each createHandler call returns a new handler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class SecondWorkflowBinder extends AbstractWorkflowFactory {
    /**
     * Lazily filled on the first type check and cached for all instances.
     */
    static Class eventClass;
    private static final String className = decodeString(prepareKey(""));

    public SecondWorkflowBinder(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matchesType(Class type) {
        // Identity test; a class with the same name from another loader also fails.
        return type == (eventClass == null ? (eventClass = loadClass(className)) : eventClass);
    }

    protected Workflow createHandler(MftDomain domain) {
        // Fresh handler per call for the supplied domain.
        return new ReplySentEventHandler(domain);
    }

    /**
     * Missing class becomes NoClassDefFoundError with the cause kept.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // Flips the first character of a one-character string before decoding
    private static char[] prepareKey(String s) {
        char[] chars = s.toCharArray();
        switch(chars.length) {
            case 1:
                // Case 1 falls through; other lengths are returned as given.
                chars[0] ^= 52;
            default:
                return chars;
        }
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0; chars.length > i; ++i) {
            // Key chosen by position modulo 5.
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 22);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 8);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 16);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 113);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 52);
            }
        }

        return (new String(chars)).intern();
    }
}

/*
 * Registers itself with an event context for application-initialisation events and, when one
 * arrives, builds a CommandHandler on that same context. The class it binds under is looked up by
 * name once and kept in a static field. That name is set in the static initialiser, so it is ready
 * before any constructor runs.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.event.EventContext;

public class ApplicationInitHandler implements ApplicationInitEvent.Handler {

    private final EventContext context;

    public ApplicationInitHandler(EventContext context) {
        // A null context is rejected before it is stored or used for binding.
        Assert.notNull(context);
        
        this.context = context;

        // Binding happens inside the constructor, so the handler is registered as soon as
        // construction ends. The class is loaded on first use and the cached Class is reused after
        // that.
        context.bind(cachedClass == null ? (cachedClass = loadClass(typeName)) : cachedClass, this);
    }

    public void handle(ApplicationInitEvent request) {
        // The CommandHandler is not stored here; it is only constructed with the shared context.
        new CommandHandler(context);
    }

    static Class cachedClass;
    private static final String typeName;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // A missing class becomes an unchecked NoClassDefFoundError, with the original
            // exception kept as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    static  {
        typeName = decodeString(decodeChars(""));
    }

    // Decodes the XOR-obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        // A one-char input gets an extra XOR before the per-index loop runs.
        if(ac.length == 1)
            ac[0] ^= 0x56;
        return ac;
    }

    private static String decodeString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            int j = i % 5;
            // Each char is XORed with one of five key values picked by its index mod 5, so indexes
            // 0, 5 and 10 share a key.
            ac[i] ^= ((char)(j != 0 ? j != 2 ? j != 3 ? j != 1 ? 86 : 15 : 117 : 111 : 6));
        }

        return (new String(ac)).intern();
    }

}

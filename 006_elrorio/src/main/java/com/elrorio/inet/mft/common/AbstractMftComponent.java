/*
 * Base for components that live in an MFT event context. It keeps the required context and a
 * logger whose name is the same constant for every component. Subclasses call bindEvents once they
 * are set up, to register with the context for one event class, and may override it to add their
 * own bindings. destroy undoes the registration through the overridable unbindEvents. accept lets
 * a ComponentCollector gather the component.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractMftComponent implements Destroyable, MftComponent {

    protected final EventContext context;

    /**
     * All instances get the logger for the same fixed name, so every component writes to one
     * shared logger.
     */
    protected final Logger logger;

    // constructors

    protected AbstractMftComponent(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        logger = Logger.getLogger(decodedStrings[0]);
    }

    // accessors

    public EventContext getContext() {
        return context;
    }

    // visitor accept

    public void accept(ComponentCollector visitor) {
        visitor.add(this);
    }

    // lifecycle

    public void destroy() {
        // unbindEvents is overridable, so a subclass's extra bindings are removed here too, as
        // long as its override calls super.
        unbindEvents();
    }

    // events

    static Class cachedClass;

    protected synchronized void bindEvents() {
        // The event class is loaded on first use and cached in a static field shared by all
        // instances. The constructor does not call this method, so subclasses must call it
        // themselves.
        context.bind(cachedClass == null ? (cachedClass = loadClass(decodedStrings[1])) : cachedClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(cachedClass == null ? (cachedClass = loadClass(decodedStrings[1])) : cachedClass, this);
    }

    // class hook

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // decoding of the obfuscated string constants
    private static char[] xor(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x26;
        }

        return c;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 0x61;
                    break;
                case 1:
                    c[i] ^= 0x6c;
                    break;
                case 2:
                    c[i] ^= 0x68;
                    break;
                case 3:
                    c[i] ^= 0x35;
                    break;
                default:
                    c[i] ^= 0x26;
                    break;
            }
        }

        return new String(c).intern();
    }

    private static final String[] decodedStrings = {
            decode(xor("")), // 00
                                                                        decode(xor("")), // 01
    };

    // statics

    public static int instanceCount;

}

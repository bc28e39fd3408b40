/*
 * Base for listeners that register themselves with an EventContext when they are built. The
 * constructor checks that the context is not null, keeps it, and binds this instance under a class
 * resolved by name. The name is produced once during class initialisation by running toXorChars
 * and then decodeChars. The resolved Class is cached in a static field, so only the first
 * construction calls Class.forName.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractContextListener
implements ContextListener {
    private final EventContext context;
    /**
     * Lazily filled cache shared by all instances; it is written by the first constructor call
     * without synchronisation.
     */
    static Class bindingClass;
    public static int defaultPriority;
    private static final String eventClassName = AbstractContextListener.decodeChars(AbstractContextListener.toXorChars(""));

    protected AbstractContextListener(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The ternary both reads and fills the cache; a missing class surfaces here as
        // NoClassDefFoundError from loadClass.
        this.context.bind(bindingClass == null ? (bindingClass = AbstractContextListener.loadClass(eventClassName)) : bindingClass, this);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException as an unchecked error with the original
            // exception as its cause, so callers need not declare it.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is changed; longer or empty input is returned untouched,
        // leaving all the work to decodeChars.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 65);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and is XORed
        // with 31.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 62;
                    break;
                }
                case 1: {
                    character = 54;
                    break;
                }
                case 2: {
                    character = 31;
                    break;
                }
                case 3: {
                    character = 72;
                    break;
                }
                default: {
                    character = 65;
                }
            }
            target[position] = (char)(c ^ character);
        }
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }
}

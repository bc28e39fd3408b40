/*
 * Base for objects that listen for three event classes on a shared EventContext. The constructor
 * binds this instance to each class. Each class is resolved by a decoded name only the first time
 * and is then cached in a static field shared by all subclasses. The class also offers a helper
 * that reads key pair aliases from KeyStoreSettings and turns any failure into an error event and
 * an empty array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class EventContextHolder implements FirstEventListener, SecondEventListener, ThirdEventListener {

    protected final EventContext context;

    /**
     * These caches are null until the first construction resolves them. Every later instance
     * reuses them.
     */
    static Class eventClassOne;
    static Class eventClassTwo;
    static Class eventClassThree;
    public static int counter;

    private static final String[] encodedNames = new String[]{
        decryptToString(toMutableChars("")),
        decryptToString(toMutableChars("")),
        decryptToString(toMutableChars(""))
    };

    protected EventContextHolder(EventContext context) {
        // A null context fails before any binding takes place.
        Assert.notNull(context);
        this.context = context;
        // The bindings use names 0, 2 and 1 in that order. Each array slot is tied to one field
        // here, so reordering encodedNames changes which field holds which class.
        this.context.bind(eventClassOne == null ? (eventClassOne = loadClass(encodedNames[0])) : eventClassOne, this);
        this.context.bind(eventClassTwo == null ? (eventClassTwo = loadClass(encodedNames[2])) : eventClassTwo, this);
        this.context.bind(eventClassThree == null ? (eventClassThree = loadClass(encodedNames[1])) : eventClassThree, this);
    }

    /**
     * Never throws. On any Throwable it fires an ErrorEvent and returns an empty array, so a
     * failure looks the same as a store with no aliases.
     */
    protected String[] getAliases2() {
        try {
            return KeyStoreSettings.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
    }

    /**
     * Rewraps the checked ClassNotFoundException as an unchecked NoClassDefFoundError, keeping the
     * original as its cause, so this can be called inside expressions and field initializers.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is XORed here.
     */
    private static char[] toMutableChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5 and interns the result.
     */
    private static String decryptToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x78;
                    break;
                case 1:
                    xorKey = 0x74;
                    break;
                case 2:
                    xorKey = 0x30;
                    break;
                case 3:
                    xorKey = 0x59;
                    break;
                default:
                    xorKey = 0x6a;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}

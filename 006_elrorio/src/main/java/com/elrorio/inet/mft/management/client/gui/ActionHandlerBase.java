/*
 * Base for handlers that implement three handler interfaces. The constructor registers the
 * instance on the context for three event classes whose names are in the static table, so events
 * of those types reach this object. The Class references are cached in static fields shared by all
 * instances. getAliasNames reads key-pair aliases through AccountSources and reports any failure
 * as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public abstract class ActionHandlerBase
    implements ResourceEventHandler, ContextBindingB, FileEventHandler
{

    protected ActionHandlerBase(EventContext context)
    {
        // The null check runs before storing and binding, so a null context fails here rather than
        // inside bind.
        Assert.notNull(context);
        this.context = context;
        // These binds run before any subclass field initializers, because this constructor
        // executes first. Each event class is loaded by name once and then reused.
        this.context.bind(eventClassOne == null ? (eventClassOne = loadClass(strings[0])) : eventClassOne, this);
        this.context.bind(eventClassTwo == null ? (eventClassTwo = loadClass(strings[1])) : eventClassTwo, this);
        this.context.bind(eventClassThree == null ? (eventClassThree = loadClass(strings[2])) : eventClassThree, this);
    }

    protected String[] getAliasNames()
    {
        // Any Throwable, including Errors, is caught and fired as an ErrorEvent with flag true
        // instead of propagating to the caller.
        try
        {
            return AccountSources.load(this.context).getKeyPairMap().getAliases();
        }
        catch(Throwable e)
        {
            (new ErrorEvent(this.context, e, true)).fire();
        }
        // On failure the caller gets an empty array, so it can iterate without a null check.
        return new String[0];
    }

    static Class eventClassOne;
    static Class eventClassTwo;
    static Class eventClassThree;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // The checked lookup failure becomes an unchecked NoClassDefFoundError with the
            // original as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] decryptChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();

        if (chars.length == 1) {

            chars[0] = (char)(chars[0] ^ (char)116);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decryptString(char[] encryptedString) {
        StringBuffer builder = new StringBuffer();

        int xorHex;
        char[] chars = encryptedString;
        int length = encryptedString.length;

        for (int i = 0; i < length; i++) {
            char currentChar = chars[i];

            // Example: index 2 gives 2 % 5 == 2, so that character is XORed with 4.
            switch (i % 5) {
                case 0:
                    xorHex = 61;
                    break;
                case 1:
                    xorHex = 43;
                    break;
                case 2:
                    xorHex = 4;
                    break;
                case 3:
                    xorHex = 63;
                    break;
                default:
                    xorHex = 116;
            }
            currentChar = (char)(currentChar ^ (char)xorHex);

            builder.append(currentChar);
        }

        return builder.toString().intern();
    }

    protected final EventContext context;
    public static boolean debugFlag;
    private static final String strings[];

    static 
    {
        strings = (new String[] {
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
        });
    }

}

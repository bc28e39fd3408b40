/*
 * Command that holds one validated string value for a session and reports a name and parameter
 * text built from strings made at class load. getParametersString joins strings[0] and the value.
 * accept casts its listener to TextVisitor and visits this command, so any other listener type
 * throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NameCommand extends Command {

    private final String value;

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ ("RBF\035=".charAt(i % 5)));

        return (new String(ac)).intern();
    }

    static private final String strings[];

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x3d);
        return ac;
    }

    static {
        strings = (new String[] {
                decode(toChars("")), decode(toChars(""))
        });
    }

    static Class cls;

    /**
     * Turns a missing class into a NoClassDefFoundError with the lookup failure kept as its cause.
     */
    static Class loadClass(String classNameString) {
        Class theClass = null;
        try {
            theClass = Class.forName(classNameString);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
        return theClass;
    }
    public NameCommand(Session session, String value) {
        super(session);
        // Construction fails if the value does not pass Assert.isValidString.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[0]).append(value).toString();
    }

    /**
     * The listener must be a TextVisitor; other types fail at the cast.
     */
    protected void accept(EventHandler listener) {
        ((TextVisitor) listener).visit(this);
    }


    /** The class its codecs resolve by name (lazily). */
    static Class cachedClass;
}
